/*
 * A WebClient that forwards every call to its delegate while also exposing an optional proxy
 * setting.
 */
package com.telteno.common.http

import org.springframework.web.reactive.function.client.WebClient

class ProxyAwareWebClient(private val delegate: WebClient, val proxy: ProxySetting?) : WebClient by delegate
