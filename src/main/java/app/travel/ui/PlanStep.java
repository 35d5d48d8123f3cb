/*
 * Names the travel purchase steps, each with a fixed integer order returned by getOrder.
 */
package app.travel.ui;

public enum PlanStep
{
	HOME(-1),
	ADD_TRAVELLER(3),
	SELECT_PACKAGE(4),
	GET_QUOTE(5),
	REVIEW_PLAN(6),
	PERSONAL_INFO(7),
	BUY_PLAN(8),
	NULL(255);

	private int mOrder;

	private PlanStep(int order)
	{
		this.mOrder = order;
	}

	public int getOrder()
	{
		return this.mOrder;
	}
}
