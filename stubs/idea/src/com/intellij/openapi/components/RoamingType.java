// Stand-in for the IntelliJ IDEA host (not the real platform): how stored settings would be shared (kept as a tag only).
package com.intellij.openapi.components;

public enum RoamingType {
    PER_USER
}
