/*
 * Checks CommMessage and Binaries in memory. A message's params are a side map that clean()
 * empties along with the attachments while keeping the text. A raw image built from bytes alone is
 * no bitmap, and clearing its clone leaves the original's bytes in place.
 */
package com.evdelia.test.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CommMessageTest
{
  @Test
  public void paramsAreKeptUntilCleanWhichKeepsOnlyText()
  {
    // A null text must read back as an empty string, not as null.
    assertEquals("", new CommMessage(null).getTextPart());

    CommMessage message = new CommMessage("text", new Binaries[] { new Binaries(new byte[] { 1 }) });
    assertNull(message.getParam("started"));
    message.setParam("started", 42L);
    assertEquals(42L, message.getParam("started"));

    message.clean();
    assertEquals("text", message.getTextPart());
    assertEquals(0, message.getAttachCount());
    assertNull(message.getParam("started"));
  }

  @Test
  public void cloneOfEncodedImageIsNoBitmapAndClearDropsOnlyItsBytes()
  {
    Binaries image = new Binaries(new byte[] { 1, 2 });
    Binaries clone = image.clone();
    assertFalse(clone.isBitmap());
    assertArrayEquals(new byte[] { 1, 2 }, clone.getAttach());

    clone.clear();
    assertNull(clone.getAttach());
    assertArrayEquals(new byte[] { 1, 2 }, image.getAttach());
  }
}
