package org.havi.ui;

import java.awt.Component;

/** Base of the HAVi components. */
public abstract class HComponent extends Component {
}
