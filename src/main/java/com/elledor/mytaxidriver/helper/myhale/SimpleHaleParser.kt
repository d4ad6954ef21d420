/*
 * Declares a class with no members or state.
 */
package com.elledor.mytaxidriver.helper.myhale

class SimpleHaleParser
