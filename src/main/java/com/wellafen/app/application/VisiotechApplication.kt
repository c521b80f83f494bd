/*
 * Application whose Hilt base builds the singleton component before onCreate.
 */
package com.wellafen.app.application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class VisiotechApplication : Hilt_VisiotechApplication()
