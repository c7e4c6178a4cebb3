package com.dorrotro.android.client.asm.api.uaf.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** UAF DisplayPNGCharacteristicsDescriptor: a PNG form the transaction display accepts. */
public class DisplayPNGCharacteristicsDescriptor {
    public long width;
    public long height;
    public byte bitDepth;
    public byte colorType;
    public byte compression;
    public byte filter;
    public byte interlace;
    public List<rgbPalletteEntry> plte;

    public static class rgbPalletteEntry {
        public short r, g, b;

        public rgbPalletteEntry(short r, short g, short b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof rgbPalletteEntry)) return false;
            rgbPalletteEntry e = (rgbPalletteEntry) o;
            return r == e.r && g == e.g && b == e.b;
        }

        @Override
        public int hashCode() {
            return Objects.hash(r, g, b);
        }
    }

    public DisplayPNGCharacteristicsDescriptor(long width, long height, byte bitDepth, byte colorType, byte compression,
                                               byte filter, byte interlace) {
        this.width = width;
        this.height = height;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.compression = compression;
        this.filter = filter;
        this.interlace = interlace;
    }

    public void addRGBPalletteEntry(rgbPalletteEntry entry) {
        if (plte == null) plte = new ArrayList<>();
        plte.add(entry);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplayPNGCharacteristicsDescriptor)) return false;
        DisplayPNGCharacteristicsDescriptor d = (DisplayPNGCharacteristicsDescriptor) o;
        return width == d.width && height == d.height && bitDepth == d.bitDepth && colorType == d.colorType
                && compression == d.compression && filter == d.filter && interlace == d.interlace && Objects.equals(plte, d.plte);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, bitDepth, colorType, compression, filter, interlace, plte);
    }
}
