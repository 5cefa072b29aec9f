// Stand-in for Minecraft's GuiGraphicsExtractor: fills and text through the JOML pose stack into a BufferedImage
// (GUI pixels at scale 2); the texts drawn are also kept, in order.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    /**
     * Fixed GUI scale; in Minecraft it follows the window size and the player's setting.
     */
    public static final int SCALE = 2;
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final Graphics2D g;

    public GuiGraphicsExtractor(BufferedImage image) {
        this.image = image;
        width = image.getWidth() / SCALE;
        height = image.getHeight() / SCALE;
        g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    private void transform() {
        g.setTransform(new AffineTransform(pose.m00 * SCALE, pose.m01 * SCALE, pose.m10 * SCALE, pose.m11 * SCALE, pose.m20 * SCALE, pose.m21 * SCALE));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        transform();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        String s = text.getString();
        texts.add(s);
        transform();
        // AWT's 10-point monospaced font, not Minecraft's glyphs, so drawn text looks and measures
        // unlike the game's.
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
        if (shadow) {
            g.setColor(new Color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2), true));
            g.drawString(s, x + 1, y + 9);
        }
        g.setColor(new Color(argb, true));
        g.drawString(s, x, y + 8);
    }
}
