package app.bridge.handler.action;

public interface JsHandler {
}
