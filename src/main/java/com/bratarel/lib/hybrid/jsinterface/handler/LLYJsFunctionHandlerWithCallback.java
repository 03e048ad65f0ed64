package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackExecutor;

import java.util.Map;

public abstract class LLYJsFunctionHandlerWithCallback<T extends LLYJsCallbackExecutor> extends LLYJsFunctionHandler {

    private Class<T> clazz;

    /**
     * @param functionName javascript function name, see {@link LLYJsFunctionHandler#getFunctionName()}
     * @param clazz        <code>Class</code> of the <code>LLYJsCallbackExecutor</code>.<br/>
     *                     The execute method in the <code>LLYJsCallbackExecutor</code> should be related to
     *                     {@link LLYJsFunctionHandlerWithCallback#handleJsFunction} method argument.
     */
    public LLYJsFunctionHandlerWithCallback(String functionName, Class<T> clazz) {
        super(functionName);
        this.clazz = clazz;
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params) throws Throwable {
        T executor = new ExecutorGenerator<>(clazz).newCallbackExecutor();
        executor.setWebView(getWebView());
        executor.setCallbackName((String) params.get("callback"));

        handleJsFunction(params, executor);

    }


    protected abstract void handleJsFunction(Map<String, Object> params, T executor) throws Throwable;

    /**
     * Generate the specify <code>LLYJsCallbackExecutor</code> for each JavaScript function.
     *
     * @param <T> The generic type extends <code>LLYJsCallbackExecutor</code>.
     */
    private static class ExecutorGenerator<T extends LLYJsCallbackExecutor> {

        private Class<T> clazz;

        public ExecutorGenerator(Class<T> clazz) {
            this.clazz = clazz;
        }

        private T newCallbackExecutor() throws Throwable {
            return clazz.newInstance();
        }
    }
}
