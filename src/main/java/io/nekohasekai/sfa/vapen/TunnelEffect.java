/*
 * Declares four stateless effect markers, ArmWatchdog, Render, Start and Stop, each a nested class
 * that implements the empty TunnelEffect interface. Each has a private constructor and a single
 * INSTANCE. Its equals accepts any instance of the same class, and hashCode returns a fixed
 * constant for each class, which keeps hashing consistent with equals. toString returns the bare
 * class name.
 */
package io.nekohasekai.sfa.vapen;

public interface TunnelEffect {

    public static final class ArmWatchdog implements TunnelEffect {
        public static final ArmWatchdog INSTANCE = new ArmWatchdog();

        private ArmWatchdog() {
        }

        public String toString() {
            return "ArmWatchdog";
        }

        public int hashCode() {
            return 346455869;
        }

        /**
         * Since every object of this class is equal, any fixed hash value meets the equals
         * contract; only the type check matters.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof ArmWatchdog;
        }
    }

    public static final class Render implements TunnelEffect {
        public static final Render INSTANCE = new Render();

        private Render() {
        }

        public String toString() {
            return "Render";
        }

        public int hashCode() {
            return -1450246558;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Render;
        }
    }

    public static final class Start implements TunnelEffect {
        public static final Start INSTANCE = new Start();

        private Start() {
        }

        public String toString() {
            return "Start";
        }

        public int hashCode() {
            return -1430897130;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Start;
        }
    }

    public static final class Stop implements TunnelEffect {
        public static final Stop INSTANCE = new Stop();

        private Stop() {
        }

        public String toString() {
            return "Stop";
        }

        public int hashCode() {
            return 1754957774;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            return other instanceof Stop;
        }
    }
}
