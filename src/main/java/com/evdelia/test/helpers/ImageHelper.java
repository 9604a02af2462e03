package com.evdelia.test.helpers;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageHelper
{

  /**
   * Упаковывает изображение в JPG. Для определения формата используем простейшую эвристику - если число байтов
   * совпадает с числом пикселей, то изображение считается в градациях серого, иначе - цветным с 4 байтами на пиксель.
   *
   * @param width Ширина изображения.
   * @param height Высота изображения.
   * @param data Массив байтов, хранящий информацию об изображении.
   *
   * @return Возвращает массив байтов запакованный в JPG формат.
   */
  public static byte[] toImage(int width, int height, byte[] data)
  {
    // One byte per pixel is treated as gray. For example, 640x480 gray needs 307200 bytes, and
    // anything else takes the 4-byte colour path.
    if (data.length == width * height)
    {
      return toGrayImage(width, height, data);
    }
    DataBuffer buffer = new DataBufferByte(data, (width * height));
    // The pixel stride is 4 with bands at offsets 2, 1, 0. Each pixel is read as blue, green, red,
    // and the fourth byte is ignored.
    WritableRaster raster = Raster.createInterleavedRaster(buffer, width, height, 4 * width, 4, new int[] { 2, 1, 0 }, null);
    ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    BufferedImage img = new BufferedImage(cm, raster, false, null);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      // This turns off the ImageIO disk cache for the whole JVM, not just this call.
      ImageIO.setUseCache(false);
      ImageIO.write(img, "JPG", baos);
      baos.flush();
      baos.close();
      img.flush();
    }
    catch (IOException ioexc)
    {
    }
    return baos.toByteArray();
  }
  
  /**
   * Data must hold one 8-bit gray sample per pixel, row by row, so at least width * height bytes.
   */
  public static byte[] toGrayImage(int width, int height, byte[] data)
  {
    ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
    int[] nBits = { 8 };
    ColorModel cm = new ComponentColorModel(cs, nBits, false, true, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    SampleModel sm = cm.createCompatibleSampleModel(width, height);
    DataBufferByte db = new DataBufferByte(data, width * height);
    WritableRaster raster = Raster.createWritableRaster(sm, db, null);
    BufferedImage bm = new BufferedImage(cm, raster, false, null);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try
    {
      ImageIO.setUseCache(false);
      ImageIO.write(bm, "JPG", baos);
      baos.flush();
      baos.close();
      bm.flush();
    }
    catch (IOException ioexc)
    {
    }
    return baos.toByteArray();
  }
}
