package com.philips.bluray.logger;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static logging facade. Every message goes to native nPrint with a numeric level: 90 fatal, 80
 * error, 70 warning, 60 info, 50 debug. The Java side never filters by level. It only mirrors the
 * level and entity settings it passes to native code.
 */
public final class Log extends LogLevel
{
	/** Debug flag. */
	private final static boolean VERBOSE = true;

	private static boolean entityFilter = false;

	/**
	 * Starts at the debug level value. setLogLevel keeps this copy and the native setting in step.
	 */
	private static int globalLogLevel = DEBUG;

	private static Hashtable entityList = null;

	private final static int CAPACITY = 100;

	/** Root filesystem path. */
	public final static String FS_ROOT;

	private static final int MAX_STACK_TRACE = 10;

	/**
	 * boolean used to disable compilation of specific logging statements.
	 */
	public final static boolean FATALS = VERBOSE;

	/**
	 * boolean used to disable compilation of specific logging statements.
	 */
	public final static boolean ERRORS = VERBOSE;

	/**
	 * boolean used to disable compilation of specific logging statements.
	 */
	public final static boolean WARNINGS = VERBOSE;

	/**
	 * boolean used to disable compilation of specific logging statements.
	 */
	public final static boolean DEBUGS = VERBOSE;

	/**
	 * boolean used to disable compilation of specific logging statements.
	 */
	public final static boolean INFOS = VERBOSE;

	/**
	 * Static initialization block to set the root filesystem path.
	 */
	static
	{
		/* Set the root filesystem path.*/
		String path = System.getProperty("user.dir");
		// Ensures FS_ROOT always ends with a separator, so a relative name can be appended
		// directly, e.g. "/app" becomes "/app/".
		if (!path.endsWith(File.separator))
		{
			path = (new StringBuffer())
			.append(path)
			.append(File.separator)
			.toString();
		}
		FS_ROOT = path;
	}

	/**
	 * Logs the string form of <code>obj</code> for the given entity and level.
	 */
	private static final void log(String who, int level, Object obj)
	{
		// obj must be non-null, since toString is called on it unconditionally.
		log(who, level, obj.toString());
	}

	private static final void log(String who, int level, String msg)
	{
		nPrint(who, level, msg);
	}

	private static final void log(String who, int level, Throwable t, String msg)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// A stack overflow trace can be very deep, so only its first MAX_STACK_TRACE (10) frames
		// are printed. For example, 2000 frames become 10 lines. Unlike printStackTrace, this
		// branch prints no exception message and no cause.
		if (t instanceof StackOverflowError)
		{
			StackTraceElement[] stack = t.getStackTrace();
			int max = stack.length;
			if (stack.length > MAX_STACK_TRACE)
			{
				max = MAX_STACK_TRACE;
			}
			for (int i = 0; i < max; i++)
			{
				pw.println(stack[i]);
			}
		}
		else
		{
			t.printStackTrace(pw);
		}

		// Message and trace go out in one nPrint call, so they form a single log record.
		nPrint(who, level,
			   msg + System.getProperty("line.separator")
				  + "Stacktrace: " + sw);
		pw.close();
	}

	static final void setEntityFiltering(boolean setting)
	{
		Log.entityFilter = setting;
		// The Java flag is set before the native call. getEntityFiltering reports only the Java
		// copy.
		nSetEntityFilter(setting);
	}

	static final boolean getEntityFiltering()
	{
		return entityFilter;
	}

	static final boolean addEntityToFilter(String entity, int logLevel)
	{
		if (null == entityList)
		{
			// The table is created lazily on the first add.
			entityList = new Hashtable(CAPACITY);
		}
		boolean result = false;
		// A null or already-present entity is rejected and returns false. An existing entity keeps
		// its first level, so changing a level takes a remove followed by an add.
		if ((null != entity) && !entityList.containsKey(entity))
		{
			entityList.put(entity, new Integer(logLevel));
			nAddEntity(entity, logLevel);
			result = true;
			}
		return result;
	}

	static final boolean removeEntityFromFilter(String entity)
	{
		boolean result = false;

		if (null != entity)
		{
			// Before the first add there is no table, so nothing is removed from it.
			Object value = (null == entityList) ? null : entityList.remove(entity);
			// The native removal runs even when the entity was not in the table. The result
			// reflects only the Java table.
			nRemoveEntity(entity);
			result = (null != value);
		}
		return result;
	}

	/**
	 * A failed check only logs msg at fatal level. It neither throws nor stops execution.
	 */
	public final static void check(String caller, boolean condition, String msg)
	{
		if (!condition)
		{
			fatal(caller, msg);
		}
	}

	static final void setLogLevel(int level)
	{
		globalLogLevel = level;
		nSetLogLevel(level);
	}

	static final int getLogLevel()
	{
		return globalLogLevel;
	}

	final static String dumpEntityList()
	{
		// Keys come out in Hashtable order, each followed by ", ", e.g. "A, B, ". An empty table,
		// or none before the first add, gives "".
		if (null == entityList)
		{
			return "";
		}
		Enumeration keys = entityList.keys();
		StringBuffer sb = new StringBuffer();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			sb.append(key);
			sb.append(", ");
		}
		return sb.toString();
	}

	/**
	 * Suppress default constructor for noninstantiability.
	 */
	private Log()
	{ /* empty */
	}

	////////////////////////////////

	// FATAL MESSAGE SECTION

	////////////////////////////////

	/**
	 * Prints the fatal log message {@code msg} preceded with a tag <code>TAG
	 * FATAL ERROR:</code> specific to the entity calling the method.
	 * Console print occurs only if the debug flag is set to <code>true</code>.
	 * @param msg log message content.
	 */
	public static final void fatal(String who, String msg)
	{
		// FATALS and its siblings are compile-time constants, so when one is false the compiler
		// drops the guarded call entirely.
		if (Log.FATALS)
		{
			log(who, FATAL, msg);
		}
	}

	public static final void fatal(String who, Object obj)
	{
		if (Log.FATALS)
		{
			log(who, FATAL, obj);
		}
	}

	public static final void fatal(String who, Throwable t, String msg)
	{
		if (Log.FATALS)
		{
			log(who, FATAL, t, msg);
		}
	}

	////////////////////////////////

	// ERROR MESSAGE SECTION

	////////////////////////////////

	/**
	 * Prints the error log message {@code msg} preceded with a tag <code>TAG
	 * ERROR:</code> specific to the entity calling the method.
	 * Console print occurs only if the debug flag is set to <code>true</code>.
	 * @param msg log message content.
	 */
	public static final void error(String who, String msg)
	{
		if (Log.ERRORS)
		{
			log(who, ERROR, msg);
		}
	}

	public static final void error(String who, Object obj)
	{
		if (Log.ERRORS)
		{
			log(who, ERROR, obj);
		}
	}

	public static final void error(String who, Throwable t, String msg)
	{
		if (Log.ERRORS)
		{
			log(who, ERROR, t, msg);
		}
	}

	////////////////////////////////

	// WARNING MESSAGE SECTION

	////////////////////////////////

	/**
	 * Prints the warning log message {@code msg} preceded with a tag <code>TAG
	 * WARNING:</code> specific to the entity calling the method.
	 * Console print occurs only if the debug flag is set to <code>true</code>.
	 * @param msg log message content.
	 */
	public static final void warning(String who, String msg)
	{
		if (Log.WARNINGS)
		{
			log(who, WARNING, msg);
		}
	}

	public static final void warning(String who, Object obj)
	{
		if (Log.WARNINGS)
		{
			log(who, WARNING, obj);
		}
	}

	public static final void warning(String who, Throwable t, String msg)
	{
		if (Log.WARNINGS)
		{
			log(who, WARNING, t, msg);
		}
	}

	////////////////////////////////

	// INFORMATION MESSAGE SECTION

	////////////////////////////////

	/**
	 * Prints the information log message {@code msg} preceded with a tag
	 * <code>TAG INFO:</code>
	 * specific to the entity calling the method.
	 * Console print occurs only if the debug flag is set to <code>true</code>.
	 * @param msg log message content.
	 */
	public static final void info(String who, String msg)
	{
		if (Log.INFOS)
		{
			log(who, INFO, msg);
		}
	}

	public static final void info(String who, Object obj)
	{
		if (Log.INFOS)
		{
			log(who, INFO, obj);
		}
	}

	public static final void info(String who, Throwable t, String msg)
	{
		if (Log.INFOS)
		{
			log(who, INFO, t, msg);
		}
	}

	////////////////////////////////

	// DEBUG MESSAGE SECTION

	////////////////////////////////

	/**
	 * Prints the debug log message {@code msg} preceded with a tag <code>TAG
	 * DEBUG:</code> specific to the entity calling the method.
	 * Console print occurs only if the debug flag is set to <code>true</code>.
	 * @param msg log message content.
	 */
	public static final void debug(String who, String msg)
	{
		if (Log.DEBUGS)
		{
			log(who, DEBUG, msg);
		}
	}

	public static final void debug(String who, Object obj)
	{
		if (Log.DEBUGS)
		{
			log(who, DEBUG, obj);
		}
	}

	public static final void debug(String who, Throwable t, String msg)
	{
		if (Log.DEBUGS)
		{
			log(who, DEBUG, t, msg);
		}
	}

	////////////////////////////////

	// Native definitions

	////////////////////////////////

	/**
	 * Native decl
	 * @param who
	 * @param level
	 * @param msg
	 */
	private final static native void nPrint(String who, int level, String msg);

	/**
	 * Native decl
	 * @param who
	 * @param level
	 */
	private final static native void nAddEntity(String who, int level);

	/**
	 * Native decl
	 * @param who
	 */
	private final static native void nRemoveEntity(String who);

	/**
	 * Native declaration
	 * @param level
	 */
	private final static native void nSetLogLevel(int level);

	/**
	 * Native declaration
	 * @param setting
	 */
	private final static native void nSetEntityFilter(boolean setting);

}
