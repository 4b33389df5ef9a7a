/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.misarel.AndroidAnimal.overseas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.misarel.AndroidAnimal.overseas.permission.C2D_MESSAGE";
    }
}
