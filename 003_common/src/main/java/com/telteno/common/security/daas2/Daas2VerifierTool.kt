/*
 * Command-line check of a content directory against an ACL directory and an auth string, reporting
 * the result as the exit code. The work runs inside use, so the verifier is closed whether
 * checkSignature returns or throws. Invalid content exits with 2, a bad signature with 3, and
 * anything else with 4 after a stack trace.
 */
package com.telteno.common.security.daas2

import com.telteno.commons.java.util.version.Build
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.system.exitProcess

internal const val SUCCESS                = 0
internal const val INVALID_ARGS           = 1
internal const val INVALID_CONTENT        = 2
internal const val INVALID_SIGNATURE      = 3
internal const val INTERNAL_ERROR         = 4

fun main(args: Array<String>) {
    println("DAAS2 verifier ${Build.buildOf(Daas2Verifier::class.java)}")
    // invalidArgs returns Nothing, so a wrong argument count exits with code 1 before args is
    // indexed.
    if (args.size != 3) {
        invalidArgs()
    }
    try {
        val acls = dirPath(args[0])
        val content = dirPath(args[1])
        val auth = args[2]
        Daas2Verifier(acls).use { verifier -> verifier.checkSignature(content, auth) }
        println("Content verification succeeded")
        exitProcess(SUCCESS)
    } catch (e: Daas2InvalidContentException) {
        println(e.message)
        exitProcess(INVALID_CONTENT)
    } catch (e: Daas2SignatureVerificationException) {
        println(e.message)
        exitProcess(INVALID_SIGNATURE)
    } catch (e: Throwable) {
        e.printStackTrace()
        exitProcess(INTERNAL_ERROR)
    }
}

fun dirPath(dir: String): Path = Paths.get(dir).let { if (Files.isDirectory(it)) it else invalidArgs() }

fun invalidArgs(): Nothing {
    val klass = Daas2Verifier::class.java.`package`.name + ".Daas2VerifierToolKt"
    println("Usage:")
    println("  java -cp lib/* -Ddaas2LibsPath=<daas2-libs> ${klass} <acls> <content> <auth-string>")
    exitProcess(INVALID_ARGS)
}
