package org.dvb.io.ixc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import firmware.Firmware;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.microedition.xlet.ixc.StubException;
import javax.tools.ToolProvider;
import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testdisc.RecordingXlet;
import testdisc.TestDisc;

/**
 * Two unsigned xlets from different jars (classes compiled here, so that each jar's loader
 * has its own copy of the Remote interface) talk through IXC, under the security manager.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IxcTest {
    private static final String[][] SOURCES = {
        { "Msg", "public class Msg implements java.io.Serializable { public String text; public Msg(String t) { text = t; } }" },
        { "Svc", "public interface Svc extends java.rmi.Remote { Msg greet(Msg m) throws java.rmi.RemoteException; }" },
        { "Bad", "public interface Bad extends java.rmi.Remote { void go(); }" },
        { "Exporter", "public class Exporter implements javax.tv.xlet.Xlet, Svc { javax.tv.xlet.XletContext ctx;"
            + " public void initXlet(javax.tv.xlet.XletContext c) { ctx = c; }"
            + " public void startXlet() { Bad bad = () -> { };"
            + "   try { org.dvb.io.ixc.IxcRegistry.bind(ctx, \"bad\", bad); } catch (Exception e) { testdisc.RecordingXlet.events.add(\"ixc bind bad \" + e.getClass().getSimpleName()); }"
            + "   try { org.dvb.io.ixc.IxcRegistry.rebind(ctx, \"bad\", bad); } catch (Exception e) { testdisc.RecordingXlet.events.add(\"ixc rebind bad \" + e.getClass().getSimpleName()); }"
            + "   try { org.dvb.io.ixc.IxcRegistry.bind(ctx, \"svc\", this); } catch (Exception e) { throw new RuntimeException(e); } }"
            + " public void pauseXlet() {} public void destroyXlet(boolean u) {}"
            + " public Msg greet(Msg m) { return new Msg(\"hello \" + m.text + \" from \" + ctx.getXletProperty(\"dvb.app.id\")); } }" },
        { "Importer", "public class Importer implements javax.tv.xlet.Xlet { javax.tv.xlet.XletContext ctx;"
            + " public void initXlet(javax.tv.xlet.XletContext c) { ctx = c; }"
            + " public void pauseXlet() {} public void destroyXlet(boolean u) {}"
            + " public void startXlet() { for (int i = 0; i < 500; i++) try {"
            + "   Svc s = (Svc) org.dvb.io.ixc.IxcRegistry.lookup(ctx, \"/1/4001/svc\");"
            + "   String a = s.greet(new Msg(\"importer\")).text; System.out.println(\"IXC answer: \" + a);"
            + "   testdisc.RecordingXlet.events.add(\"ixc list \" + java.util.Arrays.toString(org.dvb.io.ixc.IxcRegistry.list(ctx)));"
            + "   testdisc.RecordingXlet.events.add(\"ixc answer \" + a); return;"
            + " } catch (java.rmi.NotBoundException e) { try { Thread.sleep(10); } catch (InterruptedException x) { return; } }"
            + " catch (java.rmi.RemoteException e) { throw new RuntimeException(e); } } }" } };

    private static XletContext importer;

    @BeforeClass
    public static void startStack() throws Exception {
        File src = Files.createTempDirectory("ixcsrc").toFile(), classes = new File(src, "classes");
        String[] args = new String[SOURCES.length + 4];
        args[0] = "-d";
        args[1] = classes.getPath();
        args[2] = "-cp";
        args[3] = System.getProperty("java.class.path");
        for (int i = 0; i < SOURCES.length; i++) {
            File f = new File(src, SOURCES[i][0] + ".java");
            Files.write(f.toPath(), ("package ixcdisc; " + SOURCES[i][1]).getBytes());
            args[4 + i] = f.getPath();
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        TestDisc disc = new TestDisc(0x1C);
        jar(disc, 1, classes, "Msg", "Svc", "Bad", "Exporter");
        jar(disc, 2, classes, "Msg", "Svc", "Importer");
        TestDisc.App exporter = new TestDisc.App(0x4001, Object.class), imp = new TestDisc.App(0x4002, Object.class);
        exporter.className = "ixcdisc.Exporter";
        exporter.base = "00001";
        imp.className = "ixcdisc.Importer";
        imp.base = "00002";
        disc.bdjo(1, exporter, imp).start();
        Firmware.command("select 1 1");
        RecordingXlet.await("ixc answer hello importer from 4001", 10000);
        importer = (XletContext) AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 0x4002));
    }

    private static void jar(TestDisc disc, int id, File classes, String... names) throws Exception {
        try (JarOutputStream out = new JarOutputStream(
                new FileOutputStream(new File(disc.root, String.format("BDMV/JAR/%05d.jar", id))))) {
            for (String n : names) {
                out.putNextEntry(new JarEntry("ixcdisc/" + n + ".class"));
                out.write(Files.readAllBytes(new File(classes, "ixcdisc/" + n + ".class").toPath()));
            }
        }
    }

    /** The exporter first binds and rebinds an unsuitable object: both throw StubException, nothing bound. */
    @Test
    public void a_importerCallsTheExportersObjectItBoundUnderItsOwnName() {
        assertTrue(RecordingXlet.events.toString(), RecordingXlet.events.contains("ixc answer hello importer from 4001"));
        assertTrue(RecordingXlet.events.contains("ixc list [/1/4001/svc]"));
        assertTrue(RecordingXlet.events.toString(), RecordingXlet.events.contains("ixc bind bad StubException"));
        assertTrue(RecordingXlet.events.toString(), RecordingXlet.events.contains("ixc rebind bad StubException"));
    }

    @Test(expected = NotBoundException.class)
    public void b_unknownNameIsNotBound() throws Exception {
        IxcRegistry.lookup(importer, "/1/4001/nothing");
    }

    public interface NoRemoteException extends Remote {
        void go();
    }

    @Test
    public void c_unsuitableObjectsGiveStubException() throws Exception {
        javax.microedition.xlet.ixc.IxcRegistry reg = javax.microedition.xlet.ixc.IxcRegistry
                .getRegistry(new IxcRegistry.XletContextImpl(importer));
        Remote[] bad = { new NoRemoteException() { public void go() { } }, new Remote() { } };
        for (Remote r : bad) {
            try {
                reg.bind("/1/4002/bad", r);
                fail();
            } catch (StubException e) {
                // expected
            }
        }
    }

    @Test
    public void d_destroyingTheExporterRemovesItsBindings() throws Exception {
        Object stub = IxcRegistry.lookup(importer, "/1/4001/svc");
        ((DVBJProxy) AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 0x4001))).stop(true);
        for (int i = 0; i < 250 && bound("/1/4001/svc"); i++)
            Thread.sleep(20);
        assertTrue(!bound("/1/4001/svc"));
        try {
            stub.getClass().getInterfaces()[0].getMethods()[0].invoke(stub, (Object) null);
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof RemoteException);
        }
    }

    private static boolean bound(String name) throws RemoteException {
        try {
            IxcRegistry.lookup(importer, name);
            return true;
        } catch (NotBoundException e) {
            return false;
        }
    }
}
