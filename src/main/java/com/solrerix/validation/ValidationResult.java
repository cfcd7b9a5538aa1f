package com.solrerix.validation;

/**
 * The outcome of one IValidate check: whether it passed and the validator's fault message.
 */
public class ValidationResult
{
  private boolean _isValid;
  private String _message;

  public ValidationResult(boolean isValid, String message)
  {
    _isValid = isValid;
    _message = message;
  }

  public boolean isValid()
  {
    return _isValid;
  }

  public String getMessage()
  {
    return _message;
  }
}
