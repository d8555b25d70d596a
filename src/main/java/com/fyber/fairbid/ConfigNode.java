/*
 * Stores configuration values in a map and resolves missing keys by walking up a chain of parent
 * nodes. A child overrides any value it sets itself and inherits the rest. setParent rejects links
 * that would make the chain loop, which keeps get and hasAncestor from recursing forever.
 */
package com.fyber.fairbid;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigNode {
    public final Map<String, Object> properties = new HashMap<>();

    public static class CycleException extends Throwable {

    }

    public ConfigNode parent;

    public <T> T get(String key, T defaultValue) {
        Object value = properties.get(key);
        if (value != null) {
            // 先去自己的属性中找存不存在这个key的值
            return (T) value;
        } else if (parent != null && (value = parent.get(key, null)) != null) {
            // 自己没有找到，然后去父节点找
            return (T) value;
        } else
            // 只有自己的属性值不存在 ，父节点的属性值不存在的时候，返回defaultValue
            return defaultValue;
    }

    public void set(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * hasAncestor 方法用于检查给定的节点 node 是否为当前节点的祖先节点。
     */
    public final boolean hasAncestor(ConfigNode node) {
        // 检查当前节点的父节点是不是上面传进来的 node
        return parent != null && (parent == node || parent.hasAncestor(node));
    }

    /**
     * Example: with A already B's parent, calling A.setParent(B) throws, because B.hasAncestor(A)
     * is true.
     */
    public void setParent(ConfigNode parent) throws CycleException {
        // reject this node itself, or a parent whose ancestors already include this node
        if (parent == this || parent.hasAncestor(this)) {
            throw new CycleException();
        }
        this.parent = parent;
    }

}
