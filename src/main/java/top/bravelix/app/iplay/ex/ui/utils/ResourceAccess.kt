package top.bravelix.app.iplay.ex.ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

// Call forms of Int.vector and Int.localized: getVector(id) and id.getVector() (likewise getLocalized).
// Both compile to the same JVM name as the properties, hence this file and the JvmNames.

@Composable
fun getVector(id: Int): ImageVector = id.vector

@Composable
@JvmName("getVectorOf")
fun Int.getVector(): ImageVector = vector

@Composable
fun getLocalized(id: Int): String = id.localized

@Composable
@JvmName("getLocalizedOf")
fun Int.getLocalized(): String = localized
