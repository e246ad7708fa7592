package de.dravaria;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package name de.dravaria.
         */
        public static final String C2D_MESSAGE = "de.dravaria.permission.C2D_MESSAGE";
    }
}
