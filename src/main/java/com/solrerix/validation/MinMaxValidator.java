package com.solrerix.validation;

import com.solrerix.ConversionHelper;

public class MinMaxValidator extends AbstractValidator
{
  private IValidatableValue _valueProvider;
  private Double _min, _max;

  /**
   * Primary constructor to set value provide that gets the value that the validation
   * is checked against.
   *
   * @param valueProvider Value provider for the value to be validated.
   * @param min           Minimum value to validate against.
   * @param max           Maximum value to validate against.
   */
  public MinMaxValidator(IValidatableValue valueProvider, Double min, Double max)
  {
    // set up validation and provider
    _valueProvider = valueProvider;
    _min = min;
    _max = max;
  }

  @Override
  public boolean isValid()
  {
    boolean valid = true;

    String value = _valueProvider.getValidatableValue();
    // When the conversion yields null, the value passes without any range check.
    Double valueAsDouble = (Double) ConversionHelper.ConvertValueToType(value, Double.class);
    if (valueAsDouble != null)
    {
      // A null bound leaves that side open, and both bounds are inclusive: with min 0 and max 10,
      // 10 passes and 10.5 fails.
      if ((_min != null && valueAsDouble < _min))
      {
        valid = false;
      }
      else if ((_max != null && valueAsDouble > _max))
      {
        valid = false;
      }
    }

    return valid;
  }
}
