package top.bravelix.app.iplay.ex.ui.utils

// The name some screens use for LocalBackStack; in its own file, as both getters have one JVM name.
val localBackStack = LocalBackStack
