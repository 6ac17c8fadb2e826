package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.Properties;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ui.FrameAccurateAnimation;
import org.dvb.ui.DVBTextLayoutManager;

/**
 * A disc's xlet: takes a scene, disposes it and takes another; shows that 400x200 scene at
 * (100, 50) with marked-up text ("BD-J" in red), asks for a second scene elsewhere and for a full
 * screen one, and makes an animation; hands them (the disposed scene weakly) to the test through
 * the system properties.
 */
public class SceneXlet implements Xlet {

    public void initXlet(XletContext ctx) {
    }

    public void startXlet() {
        HSceneFactory factory = HSceneFactory.getInstance();
        HSceneTemplate t = new HSceneTemplate();
        t.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(100, 50), HSceneTemplate.REQUIRED);
        t.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new Dimension(400, 200), HSceneTemplate.REQUIRED);
        HScene scene = factory.getBestScene(t);
        factory.dispose(scene);
        Properties p = System.getProperties();
        p.put("SceneXlet.disposed", new WeakReference(scene));
        scene = factory.getBestScene(t);
        HVisible text = new HVisible() {
            public void paint(Graphics g) {
                g.setColor(Color.white);
                g.setFont(getFont());
                new DVBTextLayoutManager().render("\u001bC\u0004\u00ff\u0000\u0000\u00ffBD-J\u001bc scene with marked-up text",
                        g, this, null);
            }
        };
        text.setBounds(0, 0, 400, 200);
        scene.add(text);
        scene.setVisible(true);
        HSceneTemplate elsewhere = new HSceneTemplate();
        elsewhere.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(0, 0), HSceneTemplate.REQUIRED);
        elsewhere.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new Dimension(200, 100), HSceneTemplate.REQUIRED);
        p.put("SceneXlet.second", String.valueOf(factory.getBestScene(elsewhere)));
        p.put("SceneXlet.fullScreen", String.valueOf(factory.getFullScreenScene(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice())));
        p.put("SceneXlet.animation", new FrameAccurateAnimation() {
        });
        p.put("SceneXlet.scene", scene);
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
    }
}
