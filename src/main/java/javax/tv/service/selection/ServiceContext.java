package javax.tv.service.selection;

/** A context in which a service (here: a title) is presented. */
public interface ServiceContext {
}
