/*
 * Standalone entry point that looks up a JavaScript engine through javax.script. It binds a
 * StringBuilder holding argument-list-like text under the name x, then evaluates a window.open
 * call on it.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class MyTestScript {
    public static void main(String[] args) throws ScriptException {

        ScriptEngineManager factory = new ScriptEngineManager();
        // getEngineByName returns null when no engine with that name is available, and the later
        // put and eval calls would then fail.
        ScriptEngine engine = factory.getEngineByName("JavaScript");

        StringBuilder scriptCode = new StringBuilder();
        scriptCode.append("('http://www.w3schools.com', 'popupWindow', 'height=400','width=500','dependent=yes', 'menubar=no', 'toolbar=no');");
        
        // The binding holds the StringBuilder object itself, so the script receives it rather than
        // a String.
        engine.put("x", scriptCode);

        engine.eval("window.open(x)");

    }
    
}
