// Stand-in for the IntelliJ IDEA host (not the real platform): a module of the project (the stand-in has one per project folder).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

public interface Module {

    String getName();

    Project getProject();
}
