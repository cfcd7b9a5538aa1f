package com.solrerix.validation;

/**
 * Interface for a validatable datatype
 */
public interface IValidatableValue
{
  /**
   * RegExValidator treats a null or blank return as valid without matching.
   */
  String getValidatableValue();
}
