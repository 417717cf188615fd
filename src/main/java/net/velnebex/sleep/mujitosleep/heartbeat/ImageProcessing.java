/*
 * Reduces a YUV420SP camera frame to its mean red value from 0 to 255 without building an RGB
 * image. The average divides the red sum by width times height with integer division, and a null
 * frame gives 0.
 */
package net.velnebex.sleep.mujitosleep.heartbeat;

public abstract class ImageProcessing {

    /**
     * YUV420SP のフレーム画像から、全ピクセルの赤成分の平均値を求める
     *
     * @return red average
     */
    public static int decodeYUV420SPtoRedAvg(byte[] yuv, int width, int height) {
        if (yuv == null) {
            return 0;
        }
        final int frameSize = width * height;

        int sum = decodeYUV420SPtoRedSum(yuv, width, height);

        int avg = sum / frameSize;

        return avg;
    }

    /**
     * YUV420SP のフレーム画像を RGB 画像に変換せず、ピクセルごとに赤成分を計算して合計する。
     * フレーム画像は、幅 * 高さ の大きさが Y の部分にあり、残りの半分が V + U
     *
     * @return red sum
     */
    private static int decodeYUV420SPtoRedSum(byte[] yuv4202s, int width, int height) {
        if (yuv4202s == null) {
            return 0;
        }
        final int frameSize = width * height;

        final int ii = 0;
        final int ij = 0;
        final int di = +1;
        final int dj = +1;

        int a = 0;
        int sum = 0;
        // ci and cj always equal i and j, so pixels are read row by row; each 2x2 block shares one
        // V,U pair at frameSize + (row / 2) * width + even column, V first.
        for (int i = 0, ci = ii; i < height; ++i, ci += di) {
            for (int j = 0, cj = ij; j < width; ++j, cj += dj) {
                int r = 0;
                int g = 0;
                int b = 0;

                int y = (0xff & ((int) yuv4202s[ci * width + cj]));
                int v = (0xff & ((int) yuv4202s[frameSize + (ci >> 1) * width + (cj & ~1) + 0])) - 128;
                int u = (0xff & ((int) yuv4202s[frameSize + (ci >> 1) * width + (cj & ~1) + 1])) - 128;
                y = y < 16 ? 16 : y;

                // Fixed-point conversion with coefficients scaled by 1024, clamped to 0..262143,
                // keeping only red; e.g. y = 235, v = 0 gives 219 * 1192 = 261048, which is red
                // 254 after dropping ten bits.
                r = a + (y - 16) * 1192 + v * 1634;
                g = a + (y - 16) * 1192 - u * 400 - v * 833;
                b = a + (y - 16) * 1192 + u * 2066;

                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
                b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

                int red = 0xff000000 | (((r << 6) & 0xff0000)
                        | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));

                red = (red >> 16) & 0xff;
                sum += red;

            }
        }

        return sum;
    }

}
