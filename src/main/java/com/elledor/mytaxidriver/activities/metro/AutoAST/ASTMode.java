/*
 * Int codes for the screen's two modes: routes (AST) and lines (Line).
 */
package com.elledor.mytaxidriver.activities.metro.AutoAST;

public class ASTMode {
    public static final int AST = 0;
    public static final int Line = 1;
}
