/*
 * Declares the native verification API for JNA, which binds each method to the exported C symbol
 * of the same name. Handles and results pass as opaque Pointer values, and paths and names go in
 * as WString wide strings. PointerByReference arguments let the native side write back an error or
 * an item's name and timestamp.
 */
package com.telteno.common.security.daas2

import com.sun.jna.Library
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.ptr.PointerByReference

internal interface Daas2Library : Library {
    fun daas2_create(error: PointerByReference): Pointer

    fun daas2_destroy(dContext: Pointer)

    fun daas2_set_extra_acl_directory_wchar(mfContext: Pointer, dir: WString): Pointer

    fun daas2_dll_init(loadPath: WString, namespace: WString, enableAppPath: Long): Pointer

    fun daas2_manifest_context_create_wchar(mfContext: Pointer, package_dir: WString,
                                            manifest_file: WString, auth: WString,
                                            error: PointerByReference) : Pointer

    fun daas2_verify_manifest(mfContext: Pointer, t1: Long, t2: Long) : Pointer

    fun daas2_manifest_context_destroy(mfContext: Pointer)

    fun daas2_set_namespace_wchar(dContext: Pointer, namespace: WString) : Pointer

    fun daas2_invalid_entries(mfContext: Pointer) : Pointer
    fun daas2_missing_entries(mfContext: Pointer) : Pointer
    fun daas2_extra_entries(mfContext: Pointer) : Pointer

    fun daas2_next_item_wchar(daas2list : Pointer, name: PointerByReference,
                              timestamp: PointerByReference, isDir : Long) : Pointer
    fun daas2_list_rewind(daas2list: Pointer)

    /**
     * JNA copies the returned C string into a Java String.
     */
    fun daas2_error_string(error : Pointer) : String
    fun daas2_ignore_filename_wchar(mfContext: Pointer, name: WString)
}
