/*
 * Declares the method the singleton component implements to inject the VisiotechApplication.
 */
package com.wellafen.app.application;

public interface VisiotechApplication_GeneratedInjector {
    void injectVisiotechApplication(VisiotechApplication visiotechApplication);
}
