/*
 * Sends eight-byte writes to I2C address 0x20 through the i2ctransfer shell tool, choosing the bus
 * by Build.MODEL prefix. sendDefaultConfig writes a fixed sequence, while sendColorConfig first
 * turns a color into hue and saturation bytes. A model matching no prefix gets no default write,
 * and its color command stays an empty string. Any Throwable from the shell call goes to
 * ExceptionThrowers.throwRuntime.
 */
package unnamed;

import android.graphics.Color;

public final class I2cDeviceConfigurator {
    public static void sendDefaultConfig() {
        try {
            final String modelName = android.os.Build.MODEL;
            // The I2C bus number depends on the board model
            if (modelName.startsWith("rk3568")) {
                // The -y flag skips the confirmation prompt and -f forces access even when a
                // driver holds the address; A133 and rk3399 share bus 1, while rk3576 and
                // BengalSM6225 share bus 3.
                ShellExecutor.execute("i2ctransfer -y -f 5 w8@0x20 0xbc 0x01 0x01 0x01 0x55 0x00 0x00 0x00");
            } else if (modelName.startsWith("A133")) {
                ShellExecutor.execute("i2ctransfer -y -f 1 w8@0x20 0xbc 0x01 0x01 0x01 0x55 0x00 0x00 0x00");
            } else if (modelName.startsWith("rk3399")) {
                ShellExecutor.execute("i2ctransfer -y -f 1 w8@0x20 0xbc 0x01 0x01 0x01 0x55 0x00 0x00 0x00");
            } else if (modelName.startsWith("rk3576")) {
                ShellExecutor.execute("i2ctransfer -y -f 3 w8@0x20 0xbc 0x01 0x01 0x01 0x55 0x00 0x00 0x00");
            } else if (modelName.startsWith("BengalSM6225")) {
                ShellExecutor.execute("i2ctransfer -y -f 3 w8@0x20 0xbc 0x01 0x01 0x01 0x55 0x00 0x00 0x00");
            }
        } catch (Throwable e) {
            ExceptionThrowers.throwRuntime(e);
        }
    }

    public static void sendColorConfig(int color) {
        final StringBuilder configColorBuilder = new StringBuilder();
        final StringBuilder configColorBuilder2 = new StringBuilder();
        final float[] colorHSV = new float[3];
        Color.colorToHSV(color, colorHSV);
        // Saturation from 0 to 1 is scaled by 1000 and truncated, so 0.4567 becomes 456, which is
        // hex 1c8.
        String colorS = Integer.toHexString((int)((Float.valueOf(String.format(String.valueOf(colorHSV[1])))) * 1000));

        // Padding to an even length lets the hex split into whole bytes, so 1c8 becomes 01c8.
        if (colorS.length() % 2 != 0) {
            configColorBuilder.append("0");
            configColorBuilder.append(colorS);
            colorS = configColorBuilder.toString();
            // Clearing lets the same builder start empty when it assembles the byte text below.
            configColorBuilder.setLength(0);
        }

        // A rounded hue of 0 to 360 and a scaled saturation of at most 1000 each fit in three hex
        // digits, so after padding their lengths are only 2 or 4.
        String colorH = Integer.toHexString(Math.round(colorHSV[0]));

        if (colorH.length() % 2 != 0) {
            configColorBuilder2.append("0");
            configColorBuilder2.append(colorH);
            colorH = configColorBuilder2.toString();
            configColorBuilder2.setLength(0);
        }

        // Four digits become two bytes with the high byte first, and two digits get a leading
        // 0x00: hue 200 gives 0x00 0xc8, hue 300 gives 0x01 0x2c.
        colorH = colorH.length() == 4 ? configColorBuilder2.append(" ").append("0x").append(colorH.substring(0, 2)).append(" ").append("0x").append(colorH.substring(2, 4)).toString() : configColorBuilder2.append(" ").append("0x00").append(" ").append("0x").append(colorH).toString();
        colorS = colorS.length() == 4 ? configColorBuilder.append(" ").append("0x").append(colorS.substring(0, 2)).append(" ").append("0x").append(colorS.substring(2, 4)).toString() : configColorBuilder.append(" ").append("0x00").append(" ").append("0x").append(colorS).toString();
            
        final String modelName = android.os.Build.MODEL;
        String configColor = "";
        
        if (modelName.startsWith("rk3568")) {
            // The three header bytes, two hue bytes, two saturation bytes and the final 0x55 make
            // up the eight bytes that w8 declares.
            configColor = StringBuilderUtils.concat("i2ctransfer -y -f 5 w8@0x20 0xbc 0x04 0x06", colorH, colorS, " 0x55");
        } else if (modelName.startsWith("A133")) {
            configColor = StringBuilderUtils.concat("i2ctransfer -y -f 1 w8@0x20 0xbc 0x04 0x06", colorH, colorS, " 0x55");
        } else if (modelName.startsWith("rk3399")) {
            configColor = StringBuilderUtils.concat("i2ctransfer -y -f 1 w8@0x20 0xbc 0x04 0x06", colorH, colorS, " 0x55");
        } else if (modelName.startsWith("rk3576")) {
            configColor = StringBuilderUtils.concat("i2ctransfer -y -f 3 w8@0x20 0xbc 0x04 0x06", colorH, colorS, " 0x55");
        } else if (modelName.startsWith("BengalSM6225")) {
            configColor = StringBuilderUtils.concat("i2ctransfer -y -f 3 w8@0x20 0xbc 0x04 0x06", colorH, colorS, " 0x55");
            }
        
        
        try {
            ShellExecutor.execute(configColor);
        } catch (Throwable e) {
            ExceptionThrowers.throwRuntime(e);
        }
    }
}
