/*
 * Measures and draws text with bitmap glyph frames when a glyph table is set, and otherwise with a
 * MIDP device Font. setGlyphs installs the table and decodes it in place the first time. findGlyph
 * resolves a character through glyphMap and then a binary search, and every width and draw routine
 * goes through it. Fixed slots of the table carry font-wide metrics that the getters read. String
 * entry points copy characters into one static buffer shared by all instances before measuring or
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GlyphFont
{
    /**
     * Grows on demand and is never shrunk; every string call overwrites it, so its contents hold
     * only until the next call on any instance.
     */
    private static char[] charBuffer;
    private Font font;
    private int spacing;
    /**
     * When set, the device-font path draws in overrideColor and restores the previous color
     * afterwards.
     */
    private boolean colorOverride;
    private int overrideColor;
    /**
     * Sorted by code for findGlyph; the metric fields of slots 0, 1, 2, 3 and 6 are read as
     * height, baseline, fallback advance, encoding marker and style value.
     */
    private Frame[] glyphs;
    private int alignment;
    private ObjectTable glyphMap;

    public GlyphFont() {
        this.font = Font.getFont(0, 0, 0);
        this.spacing = 1;
    }

    /**
     * Expects at least four frames when non-null. Each frame's offsetA:offsetB pair is a delta
     * added to a running code, code and rawCode move into offsetA and offsetB, and the running
     * total becomes the new code; deltas 65 then 1 give codes 65 and 66. Clearing the marker first
     * stops a second call from decoding again.
     */
    public void setGlyphs(final Frame[] glyphs) {
        this.glyphs = glyphs;
        // A marker of 255 means the glyph table is still delta-encoded; decode it once.
        if (this.glyphs != null && glyphs[3].metric == 255) {
            glyphs[3].metric = 0;
            short n = 0;
            for (int i = 0; i < glyphs.length; ++i) {
                final Frame frame = glyphs[i];
                // offsetB is masked to its low byte so a negative byte does not borrow from the
                // high part; n is a short, so the total wraps at 16 bits.
                n += (frame.offsetA << 8) + (frame.offsetB & 0xFF);
                frame.offsetA = frame.code;
                frame.offsetB = frame.rawCode;
                frame.code = n;
            }
        }
    }

    /**
     * Returns null when no table is set or the character is not found.
     */
    public Frame findGlyph(final char c) {
        Frame frame = null;
        if (this.glyphs != null) {
            if (this.glyphMap != null) {
                frame = (Frame)this.glyphMap.get(c);
            }
            if (frame == null) {
                // Binary search over glyphs sorted by character code.
                int i = 0;
                int n = this.glyphs.length - 1;
                while (i <= n) {
                    // Shift binds looser than +, so this is (i + n) / 2 over the inclusive bounds.
                    final int n2 = i + n >> 1;
                    final char hexValue = (char)this.glyphs[n2].code;
                    if (hexValue < c) {
                        i = n2 + 1;
                        continue;
                    }
                    if (hexValue <= c) {
                        return this.glyphs[n2];
                    }
                    n = n2 - 1;
                }
            }
        }
        return frame;
    }

    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }

    public int getBaselinePosition() {
        int n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[1].metric;
        }
        else if (this.font != null) {
            n = this.font.getBaselinePosition();
        }
        return n;
    }

    /**
     * True only when slot 6 of the glyph table is non-zero; always false for the device font.
     */
    public boolean hasStyle() {
        if (this.getStyle() != 0) {
            return true;
        }
        return false;
    }

    private int getStyle() {
        short n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[6].metric;
        }
        return n;
    }

    public int getHeight() {
        int n = 0;
        if (this.glyphs != null) {
            n = this.glyphs[0].metric;
        }
        else if (this.font != null) {
            n = this.font.getHeight();
        }
        return n;
    }

    /**
     * Reuses the shared buffer so a single character needs no allocation.
     */
    public int charWidth(final char c) {
        this.ensureBuffer(1);
        GlyphFont.charBuffer[0] = c;
        return this.charsWidth(GlyphFont.charBuffer, 0, 1);
    }

    public int stringWidth(final String s) {
        return this.stringWidth(s, 0, s.length());
    }

    /**
     * Measures n2 characters starting at offset n; the range must lie inside s or getChars throws.
     */
    public int stringWidth(final String s, final int n, final int n2) {
        this.copyToBuffer(s, n, n2);
        return this.charsWidth(GlyphFont.charBuffer, 0, n2);
    }

    /**
     * Unknown characters count the slot 2 fallback advance; the device font is never asked for a
     * zero-length range.
     */
    public int charsWidth(final char[] array, int i, final int n) {
        int n2 = 0;
        if (this.glyphs != null) {
            for (int j = n + i; i < j; ++i) {
                final Frame glyph = this.findGlyph(array[i]);
                n2 += ((glyph != null) ? glyph.advance : this.glyphs[2].metric);
            }
        }
        else if (n != 0 && this.font != null) {
            n2 = this.font.charsWidth(array, i, n);
        }
        return n2;
    }

    /**
     * Left offset of the glyph at index n, or 0 when the index is out of range, the glyph is
     * absent or no table is set.
     */
    private int charKerning(final char[] array, final int n) {
        short offsetA = 0;
        if (this.glyphs != null && n < array.length) {
            final Frame glyph = this.findGlyph(array[n]);
            if (glyph != null) {
                offsetA = glyph.offsetA;
            }
        }
        return offsetA;
    }

    /**
     * Returns the visible extent, not the sum of advances: the pen position before the last found
     * glyph plus that glyph's offsetA and height. With advances 5 and 6 and a second glyph of
     * offsetA 1 and height 4, the result is 5 + 1 + 4 = 10; trailing unknown characters add
     * nothing.
     */
    private int advanceWidth(final char[] array, final int n, final int n2, final int n3) {
        if (this.glyphs != null) {
            int n4 = n2 + n;
            int n5 = 0;
            int n6 = 0;
            for (int i = n; i < n4; ++i) {
                final Frame glyph = this.findGlyph(array[i]);
                if (glyph != null) {
                    n5 = n6 + (glyph.offsetA + glyph.height);
                    n6 += glyph.advance;
                }
                else {
                    n6 += this.glyphs[2].metric;
                }
            }
            // A negative offset on the first glyph widens the extent by its size, so an offset of
            // -2 turns 10 into 12.
            if (n3 < 0) {
                n5 -= n3;
            }
            return n5;
        }
        return this.charsWidth(array, n, n2);
    }

    public void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        this.copyToBuffer(s, n, n2);
        this.drawChars(graphics, GlyphFont.charBuffer, 0, n2, n3, n4, n5);
    }

    public void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        final int length = s.length();
        this.copyToBuffer(s, 0, length);
        this.drawChars(graphics, GlyphFont.charBuffer, 0, length, n, n2, n3);
    }

    /**
     * Anchor bits in n4 follow the Graphics constants: BASELINE or BOTTOM shift the pen by the
     * baseline or full height, and HCENTER or RIGHT pull it back by half or all of the string
     * width. The alignment value applies only with a glyph table; it selects vertical runs and
     * reversed advances.
     */
    public void drawChars(final Graphics graphics, final char[] array, int i, final int n, int n2, int n3, final int n4) {
        int n5 = 0;
        if (this.glyphs != null) {
            n5 = this.alignment;
        }
        final boolean vertical = Frame.isVertical(n5);
        // Alignments 3 and 6 negate each advance, so the run extends backwards from the start
        // point.
        final boolean b = n5 == 3 || n5 == 6;
        int n6 = 0;
        if ((n4 & 0x40) != 0x0) {
            n6 = this.getBaselinePosition();
        }
        else if ((n4 & 0x20) != 0x0) {
            n6 = this.getHeight();
        }
        // Alignment decides which axis and sign take the anchor offset; the default subtracts it
        // from y.
        if (n5 == 3) {
            n3 += n6;
        }
        else if (n5 == 5) {
            n2 += n6;
        }
        else if (n5 == 6) {
            n2 -= n6;
        }
        else {
            n3 -= n6;
        }
        if ((n4 & 0x9) != 0x0) {
            final int kerning = this.charKerning(array, i);
            // Styled fonts use the plain advance sum; the others use the visible extent.
            final int n7 = this.hasStyle() ? this.charsWidth(array, i, n) : this.advanceWidth(array, i, n, kerning);
            // HCENTER halves the width; RIGHT alone keeps it whole.
            int n8 = n7 >> (n4 & 0x1);
            if (b) {
                // Reversed runs flip the shift and round odd centered widths up: width 7 centered
                // gives 3, then -4.
                n8 = -(n8 + (n7 & (n4 & 0x1)));
            }
            if (vertical) {
                n3 -= n8;
            }
            else {
                n2 -= n8;
            }
        }
        if (this.glyphs != null) {
            for (int n9 = n + i; i < n9; ++i) {
                final Frame glyph = this.findGlyph(array[i]);
                int advance;
                if (glyph != null) {
                    glyph.draw(graphics, n2, n3, n5);
                    advance = glyph.advance;
                }
                else {
                    // Unknown characters draw nothing but still move the pen by the slot 2 width.
                    advance = this.glyphs[2].metric;
                }
                if (b) {
                    advance = -advance;
                }
                if (vertical) {
                    n3 += advance;
                }
                else {
                    n2 += advance;
                }
            }
        }
        else if (n != 0 && this.font != null) {
            if (graphics.getFont() != this.font) {
                graphics.setFont(this.font);
            }
            int n10 = 0;
            if (this.colorOverride) {
                // Alpha is masked off so the comparison and the restore use RGB only.
                n10 = (graphics.getColor() & 0xFFFFFF);
                if (n10 != this.overrideColor) {
                    graphics.setColor(this.overrideColor);
                }
            }
            // The position has already been adjusted, so TOP|LEFT is the anchor here.
            graphics.drawChars(array, i, n, n2, n3, 20);
            if (this.colorOverride && n10 != this.overrideColor) {
                graphics.setColor(n10);
            }
        }
    }

    /**
     * Replaces a too-short buffer with a new one; old contents are not copied.
     */
    private void ensureBuffer(final int n) {
        if (GlyphFont.charBuffer == null || GlyphFont.charBuffer.length < n) {
            GlyphFont.charBuffer = new char[n];
        }
    }

    private void copyToBuffer(final String s, final int n, final int n2) {
        this.ensureBuffer(n2);
        s.getChars(n, n + n2, GlyphFont.charBuffer, 0);
    }
}
