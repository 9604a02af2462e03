/*
 * Checks that ImageHelper.toImage turns raw bitmaps into bytes that ImageIO can read back at the
 * same width and height. It covers gray images at one byte a pixel and colour images at four bytes
 * a pixel, stored as blue, green, red, unused.
 */
package com.evdelia.test.helpers;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageHelperTest
{
  private static BufferedImage pack(int width, int height, byte[] data) throws Exception
  {
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(ImageHelper.toImage(width, height, data)));
    assertEquals(width, image.getWidth());
    assertEquals(height, image.getHeight());
    return image;
  }

  @Test
  public void grayAndColourBitmapsPackAsJpeg() throws Exception
  {
    byte[] gray = new byte[8 * 4];
    Arrays.fill(gray, (byte) 200);
    // The tolerance of 4 allows for lossy compression, so pixel (3, 2) of a uniform image need
    // only stay near 200.
    assertEquals(200, pack(8, 4, gray).getRaster().getSample(3, 2, 0), 4);

    byte[] colour = new byte[4 * 8 * 4];
    for (int i = 0; i < colour.length; i += 4)
    {
      colour[i] = (byte) 200; // blue
      colour[i + 1] = 100; // green
      colour[i + 2] = 30; // red
      colour[i + 3] = (byte) 255; // unused
    }
    // The test expects the first stored byte to come back as blue and the third as red, each
    // within 8.
    Color pixel = new Color(pack(8, 4, colour).getRGB(3, 2));
    assertEquals(30, pixel.getRed(), 8);
    assertEquals(100, pixel.getGreen(), 8);
    assertEquals(200, pixel.getBlue(), 8);
  }
}
