package com.solrerix.validation;

/**
 * Validate that the requirablevalue has a value
 */
public class RequiredValidator extends AbstractValidator
{
  /**
   * Defaults to required, so a new validator fails until hasValue returns true.
   */
  private boolean _required = true;
  private IRequirable _requirable;

  /**
   * Constructor to set value provider that gets the value that the validation
   * is checked against.
   *
   * @param requirable Requirable for the value to be validated.
   */
  public RequiredValidator(IRequirable requirable)
  {
    _requirable = requirable;
  }

  /**
   * Get or set if this validation is required or not.
   */
  boolean isRequired()
  {
    return _required;
  }

  /**
   * When set false, isValid always passes and hasValue is not called.
   */
  void setRequired(boolean required)
  {
    _required = required;
  }


  public boolean isValid()
  {
    // if this is a required field, check if it has a value;
    // otherwise, valid.
    return _required ? _requirable.hasValue() : true;
  }
}
