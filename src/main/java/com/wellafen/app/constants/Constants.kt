package com.wellafen.app.constants

// The store's address. The system property wellafen.base_url points it at another server, such as
// the stand-in of stubs/ for runs and tests on this machine.
val BASE_URL: String
    get() = System.getProperty("wellafen.base_url") ?: "https://www.wellafen.it/"
