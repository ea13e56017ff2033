/*
 * Static helpers in this class each build a message by concatenating their arguments and throw a
 * specific exception, so none of them returns normally. The instance side is a DoubleTransform
 * whose oetf picks a curve from the selector set at construction. Ids 17 and 18 apply a piecewise
 * power curve mirrored for negative input, 19 to 22 delegate to TransferCurves, and every other id
 * returns the input unchanged.
 */
package androidx.room;

import colormodel.TransferParams;

import fragments.FragmentError;

import java.util.NoSuchElementException;

import transfer.DoubleTransform;
import transfer.TransferCurves;

/* Shared throw helpers and transfer functions selected by id. */
public final class z_2 implements DoubleTransform {

    /**
     * Curve selector read by oetf; values outside 17 to 22 make oetf the identity.
     */
    public final int a;

    public z_2(TransferParams params) {
        // The selector is set to 8, which oetf routes to the default branch, so the input comes
        // back unchanged.
        a = 8;
    }

    public static void b() {
        throw new ClassCastException();
    }

    public static void c(int i, int i1, Object o, String s) {
        // The message is s, i, o and i1 concatenated, then ").". For "Index ", 5, ", size ", 3
        // this reads "Index 5, size 3).".
        throw new IndexOutOfBoundsException(new StringBuilder(s).append(i).append(o).append(i1).append((Object) ").")
                .toString());
    }

    public static void d(Object o) {
        // A null argument fails in toString with NullPointerException before the
        // IllegalArgumentException is built.
        throw new IllegalArgumentException(o.toString());
    }

    public static void e(Object o, Object o2) {
        // The message is "Fragment " followed by both arguments, with no separator.
        throw new FragmentError("Fragment " + o + o2);
    }

    public static void f(Object o, String s) {
        String message = new StringBuilder(s).append(o).toString().toString();
        throw new IllegalStateException(message);
    }

    public static void g(String s) {
        throw new IllegalArgumentException(s);
    }

    public static void h(String s, Object o, Object o2) {
        String message = new StringBuilder(s).append(o).append(o2).toString();
        throw new IllegalArgumentException(message.toString());
    }

    public static void i(String s, Object o, Object o2, Object o3, int i) {
        // The int is appended as a char, so 41 adds ')'.
        throw new IllegalArgumentException(new StringBuilder(s).append(o).append(o2).append(o3).append((char) i)
                .toString());
    }

    public static void j(String s, Object o, Throwable e) {
        // Keeps e as the cause, so its stack trace stays attached to the new exception.
        throw new RuntimeException(new StringBuilder(s).append(o).toString(), e);
    }

    public static void k() {
        throw new NoSuchElementException();
    }

    public static void l(Object o, String s) {
        String message = new StringBuilder(s).append(o).toString();
        throw new IllegalStateException(message);
    }

    public static void m(String s) {
        throw new IllegalStateException(s);
    }

    public static void n(String s, Object o, Object o2) {
        throw new IllegalStateException(new StringBuilder(s).append(o).append(o2).toString());
    }

    public static void o(Object o, String s) {
        throw new IllegalStateException(new StringBuilder(s).append(o).toString());
    }

    public static void p(String s) {
        throw new IndexOutOfBoundsException(s);
    }

    public static void q(Object o, String s) {
        throw new IllegalStateException(new StringBuilder(s).append(o).toString().toString());
    }

    @Override
    public double oetf(double d) {
        switch (this.a) {
            case 17: {
                double abs;
                // Works on the magnitude and restores the sign through copySign, so the curve is
                // odd-symmetric: f(-x) = -f(x).
                if (d < 0.0) {
                    abs = -d;
                } else {
                    abs = d;
                }
                // Below the threshold the curve is linear: 0.001 becomes about 0.0129. At or above
                // it, the power branch applies.
                return Math.copySign(abs >= 0.0031308049535603718
                        ? (Math.pow(abs, 0.4166666666666667) - 0.05213270142180095) / 0.9478672985781991
                        : abs / 0.07739938080495357, d);
            }
            case 18: {
                double abs;
                if (d < 0.0) {
                    abs = -d;
                } else {
                    abs = d;
                }
                // Reverse shape of case 17: 0.01 is below 0.04045 and becomes about 0.000774,
                // while 0.5 takes the power branch and gives about 0.214.
                return Math.copySign(abs >= 0.04045 ? Math.pow(0.9478672985781991 * abs + 0.05213270142180095, 2.4)
                        : abs * 0.07739938080495357, d);
            }
            case 19: {
                float[] table = TransferCurves.table;
                // Cases 19 to 22 pass the value to TransferCurves with either the standard or the
                // extended parameters.
                return TransferCurves.forward(TransferCurves.standard, d);
            }
            case 20: {
                float[] table = TransferCurves.table;
                return TransferCurves.inverse(TransferCurves.standard, d);
            }
            case 21: {
                float[] table = TransferCurves.table;
                return TransferCurves.forwardExtended(TransferCurves.extended, d);
            }
            case 22: {
                float[] table = TransferCurves.table;
                return TransferCurves.inverseExtended(TransferCurves.extended, d);
            }
            default:
                return d;
        }
    }

    public z_2(int i) {
        // Stores the id that oetf switches on.
        a = i;
    }
}
