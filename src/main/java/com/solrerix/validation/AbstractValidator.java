package com.solrerix.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that all IValidate classes should extend
 */
public abstract class AbstractValidator implements IValidate
{
  protected String _faultMessage = "Validation failure";

  public void setFaultMessage(String message)
  {
    this._faultMessage = message;
  }

  public ValidationResult validate()
  {
    // isValid is evaluated on every call, and the fault message is attached even when the check
    // passes, so callers must test the result's isValid.
    return new ValidationResult(isValid(), this._faultMessage);
  }

  /**
   * Tests if the validation is valid. It is left to the derived class to implement
   * this abstract method.
   *
   * @return If the validation is valid, true; otherwise, false.
   */
  public abstract boolean isValid();

  /**
   * Returns only the failing results; an empty list means every validator passed, including when
   * none were given.
   */
  public static List<ValidationResult> validateAll(ArrayList<IValidate> validators)
  {
    List<ValidationResult> validationResults = new ArrayList<ValidationResult>();
    for (IValidate validator : validators)
    {
      ValidationResult result = validator.validate();
      if (!result.isValid())
      {
        validationResults.add(result);
      }
    }
    return validationResults;
  }
}
