/*
 * Pulls one field's value out of flat JSON text by string slicing.
 */
@file:JvmName("SimpleHaleParserKt")

package com.elledor.mytaxidriver.helper.myhale

/**
 * E.g. {"status":"ON","x":1} with "status" gives ON; an absent key gives an empty string.
 */
fun getField(s: String, phrase: String) : String {
    return s.substringAfter("\"$phrase\":", "").substringBefore(',').substringBefore('}').trim().trim('"')
}
