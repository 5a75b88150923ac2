/*
 * Extension form of CertificateUtils.toStringWithoutSignature for X509 certificates.
 */
package com.telteno.common.security

import java.security.cert.X509Certificate

fun X509Certificate.toStringWithoutSignature(): String = CertificateUtils.toStringWithoutSignature(this)
