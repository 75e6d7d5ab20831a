/*
 * Base for chained providers. setNext returns its argument, so a.setNext(b).setNext(c) links three
 * providers.
 */
package com.cyrotia.audioguide.data.providers;

public abstract class AbstractAccessProviderChain implements IResourceAccessProvider {

    public AbstractAccessProviderChain next;

    public AbstractAccessProviderChain setNext(AbstractAccessProviderChain next) {
        this.next = next;
        return this.next;
    }
}
