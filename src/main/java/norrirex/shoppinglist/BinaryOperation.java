/*
 * Evaluates one binary node of an expression tree. Both operands are evaluated first, then
 * combined by an arithmetic, comparison or logical operator; comparisons and logic return 1.0 for
 * true and 0.0 for false.
 */
package norrirex.shoppinglist;

/**
 * Represents two subexpression and an operator
 */
public class BinaryOperation extends Expression
{
	String operator;
	Expression left;
	Expression right;

	public BinaryOperation(NutritionScript script, String operator, Expression left, Expression right)
	{
		super(script);
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public double evaluate()
	{

		double leftValue = left.evaluate();
		double rightValue = right.evaluate();

		// Both operands were already evaluated above, so && and || do not short-circuit. An
		// operator string not matched below falls through to 0.0.
		if (operator.equals("+"))
			return leftValue + rightValue;
		if (operator.equals("-"))
			return leftValue - rightValue;
		// This is double division, so a zero right operand gives infinity or NaN, not an
		// exception.
		if (operator.equals("/"))
			return leftValue / rightValue;
		if (operator.equals("*"))
			return leftValue * rightValue;
		if (operator.equals("!="))
			return (leftValue != rightValue) ? 1.0 : 0.0;
		if (operator.equals("=="))
			return (leftValue == rightValue) ? 1.0 : 0.0;
		if (operator.equals("&&"))
			return (leftValue != 0.0 && rightValue != 0.0) ? 1.0 : 0.0;
		if (operator.equals("||"))
			return (leftValue == 0.0 && rightValue == 0.0) ? 0.0 : 1.0;
		if (operator.equals(">="))
			return (leftValue >= rightValue) ? 1.0 : 0.0;
		if (operator.equals("<="))
			return (leftValue <= rightValue) ? 1.0 : 0.0;
		if (operator.equals(">"))
			return (leftValue > rightValue) ? 1.0 : 0.0;
		if (operator.equals("<"))
			return (leftValue < rightValue) ? 1.0 : 0.0;
		return 0.0;
	}

	public String toString()
	{
		return "(" + left.toString() + ")" + operator + "(" + right.toString() + ")" + " = " + evaluate();
	}
}
