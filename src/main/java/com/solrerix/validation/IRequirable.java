package com.solrerix.validation;

/**
 * Interface used by Requirable value providers
 */
public interface IRequirable
{
  /**
   * RequiredValidator passes only when this returns true, while it is required.
   */
  boolean hasValue();
}
