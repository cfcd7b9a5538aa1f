/*
 * Adds no fields of its own; @Meta ties it to DeactivationMeta, which supplies the endpoint.
 */
package com.solrerix.rest;

@Meta(provider = DeactivationMeta.class)
public class Deactivation extends BusinessBase {
}
