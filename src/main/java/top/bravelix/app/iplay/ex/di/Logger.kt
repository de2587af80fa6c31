package top.bravelix.app.iplay.ex.di

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.properties.ReadOnlyProperty

/**
 * A logger named after the class that declares the property (the file's class for a top-level one).
 */
fun logger(): ReadOnlyProperty<Any?, Logger> {
    val owner = Throwable().stackTrace[1].className
    val log by lazy { LoggerFactory.getLogger(owner) }
    return ReadOnlyProperty { _, _ -> log }
}
