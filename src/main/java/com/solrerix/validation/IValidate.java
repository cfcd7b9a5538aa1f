/*
 * Defines the single operation every validator offers: producing a ValidationResult.
 */
package com.solrerix.validation;

public interface IValidate
{
  ValidationResult validate();
}
