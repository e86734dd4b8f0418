// Stand-in for the IntelliJ IDEA host (not the real platform): converts one value to another.
package com.intellij.util.containers;

public interface Convertor<Src, Dst> {

    Dst convert(Src o);
}
