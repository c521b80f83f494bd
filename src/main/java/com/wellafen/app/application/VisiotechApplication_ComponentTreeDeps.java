/*
 * Holds nothing: it has no fields or methods beyond a package-private no-argument constructor.
 */
package com.wellafen.app.application;

class VisiotechApplication_ComponentTreeDeps {
    VisiotechApplication_ComponentTreeDeps() {
    }
}
