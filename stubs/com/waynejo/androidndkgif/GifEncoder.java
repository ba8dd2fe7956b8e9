/*
 * Stand-in for the android-ndk-gif encoder (com.waynejo.androidndkgif), whose served artifact holds only
 * Android native code that a JVM cannot load. It writes a real animated GIF through the JDK's javax.imageio.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public class GifEncoder {

    /**
     * Only the simple fast type exists here, and init ignores the type it is given; the library
     * offers further encoding types that choose how it encodes frames.
     */
    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    private ImageWriter writer;
    private ImageOutputStream output;
    private int width;
    private int height;
    private boolean first;

    /** Opens the file; a path that cannot be written throws FileNotFoundException. */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        try {
            output = new FileImageOutputStream(new File(path));
        } catch (IOException e) {
            throw new FileNotFoundException(path);
        }
        this.width = width;
        this.height = height;
        first = true;
        writer = ImageIO.getImageWritersByFormatName("gif").next();
        writer.setOutput(output);
        try {
            writer.prepareWriteSequence(null);
        } catch (IOException e) {
            throw new FileNotFoundException(path);
        }
    }

    /** Appends the bitmap as the next frame, shown for delayMs; false when it could not be written. */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (writer == null || bitmap == null) return false;
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            IIOMetadata metadata = writer.getDefaultImageMetadata(
                    ImageTypeSpecifier.createFromRenderedImage(image), null);
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
            IIOMetadataNode control = child(root, "GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("delayTime", Integer.toString(delayMs / 10));
            control.setAttribute("transparentColorIndex", "0");
            if (first) {
                // Loop forever, as an animated GIF on a phone does.
                IIOMetadataNode extensions = child(root, "ApplicationExtensions");
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                extensions.appendChild(loop);
            }
            metadata.setFromTree(FORMAT, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
            first = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) return (IIOMetadataNode) root.item(i);
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    public void close() {
        if (writer == null) return;
        try {
            writer.endWriteSequence();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        writer.dispose();
        writer = null;
    }
}
