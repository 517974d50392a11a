/*
 * Each update call runs applyEvents, which first runs checkTriggers, then applyTransitions, then a
 * proximity test when owner.state[0] is 5. These steps share the owner's state array: state[25]
 * selects the event row, state[30] is the tick counter gating rows, state[1] is the current action
 * and state[2] the facing. Results go into pendingEvent and eventRaised; this class only ever sets
 * eventRaised to true and never clears it. checkPickup, checkEnemyHit and finishState are separate
 * entry points that act directly on owner.state[1] or call clampToTiles.
 */
import java.util.Random;

/**
 * Picks the owner's next event each tick from the trigger, transition and event tables, and
 * handles contact between the owner and other sprite groups.
 */
public final class Director
{
	// The CPU-driven actor this Director belongs to (see Player2.initCpu).
	public Player2 owner;
	/**
	 * Later steps in one update overwrite this, so a matching transition replaces an event chosen
	 * by applyEvents in the same tick.
	 */
	public int pendingEvent;
	/**
	 * Indexed by group, then member: groups 0 and 1 get contact handling in tryAttackTarget, group
	 * 7 is scanned for pickups, and group 3 is paired with group 7 by index.
	 */
	public Player2[][] sprites;

	public int enemyGroup = 8;

	/**
	 * Row layout: [0] value written to state[25], [1] sprite group, [2] and [3] min and max of
	 * owner X minus sprite X, [4] and [5] the same for Y, [6] tick divisor, [7] percent chance
	 * (100 skips the roll), [8] mode 0 for inside the box or 1 for past any one bound.
	 */
	public int[][] triggers;
	/**
	 * Row layout: [0] required state[25], [1] event to raise, [2] flag for matchesFlag, [3] group
	 * for tryAttackTarget, [4] required state[1]; -1 in any column means no requirement.
	 */
	public int[][] transitions;
	/**
	 * Indexed by state[25], then row: [0] event, [1] required state[1], [2] tick divisor, [3]
	 * percent chance, [4] required facing or 2 for either, [5] required state[24] or -1.
	 */
	public int[][][] events;

	public boolean eventRaised = false;

	public Random random;

	private void checkTriggers()
	{
		if (triggers != null)
		{
			for (int t = 0; t < triggers.length; t++)
			{
				// triggers[t][6] must be non-zero. Math.abs of nextInt() % 100 lies in 0..99, so a
				// chance of 30 passes for 31 of the 100 values.
				if (owner.state[30] % triggers[t][6] == 0 && (triggers[t][7] == 100 || Math.abs(random.nextInt() % 100) <= triggers[t][7]))
				{
					if (sprites[triggers[t][1]] != null)
					{
						for (int s = 0; s < sprites[triggers[t][1]].length; s++)
						{
							if (!sprites[triggers[t][1]][s].inView)
								continue;
							if (triggers[t][8] == 0)
							{
								// Mode 0 example: owner X 100 and sprite X 60 give 40, which
								// passes with [2] 0 and [3] 50 if Y is also inside its range.
								if ((owner.state[8] - sprites[triggers[t][1]][s].state[8]) >= triggers[t][2] // X
										&& (owner.state[8] - sprites[triggers[t][1]][s].state[8]) <= triggers[t][3] // X
										&& (owner.state[9] - sprites[triggers[t][1]][s].state[9]) >= triggers[t][4] // Y
										&& (owner.state[9] - sprites[triggers[t][1]][s].state[9]) <= triggers[t][5])
								{
									owner.state[25] = triggers[t][0];
									// This break leaves only the sprite loop, so later trigger
									// rows can still overwrite state[25]; the last matching row
									// wins.
									break;
								}
							}
							else if (triggers[t][8] == 1)
							{
								// Mode 1 passes on any single test: with [2] 50 and [3] -50, a
								// sprite more than 50 to either side matches.
								if ((owner.state[8] - sprites[triggers[t][1]][s].state[8]) >= triggers[t][2]) // X
								{
									owner.state[25] = triggers[t][0];
									break;
								}
								else if ((owner.state[8] - sprites[triggers[t][1]][s].state[8]) <= triggers[t][3]) // X
								{
									owner.state[25] = triggers[t][0];
									break;
								}
								else if ((owner.state[9] - sprites[triggers[t][1]][s].state[9]) >= triggers[t][4]) // Y
								{
									owner.state[25] = triggers[t][0];
									break;
								}
								else if ((owner.state[9] - sprites[triggers[t][1]][s].state[9]) <= triggers[t][5])
								{
									owner.state[25] = triggers[t][0];
									break;
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * In state[0] 5 with state[1] 0, raises event 15 once the owner is on the far side of the
	 * given sprite for its facing.
	 */
	private void checkProximity(int proxGroup, int proxIndex)
	{
		if (owner.paused || sprites[proxGroup] == null || sprites[proxGroup][proxIndex] == null)
			return;

		switch (owner.state[0])
		{
			case 5:
			{
				if (owner.state[1] == 0) {
					if (owner.state[2] == 0) {
						if (owner.state[8] < sprites[proxGroup][proxIndex].state[8]) {
							eventRaised = true;
							pendingEvent = 15;
						}
					} else if (owner.state[2] == 1) {
						if (owner.state[8] > sprites[proxGroup][proxIndex].state[8]) {
							eventRaised = true;
							pendingEvent = 15;
						}
					}
				}
			}
		}
	}

	private void applyTransitions()
	{
		// While state[1] is 14, no transition is considered.
		if (transitions != null && owner.state[1] != 14)
		{
			for (int t = 0; t < transitions.length; t++)
			{
				// The && order matters: tryAttackTarget changes sprite and owner state, so it runs
				// only for rows whose earlier columns already match.
				if ((transitions[t][0] == -1 || owner.state[25] == transitions[t][0])
						&& (transitions[t][4] == -1 || owner.state[1] == transitions[t][4])
						&& (transitions[t][2] == -1 || matchesFlag(transitions[t][2]))
						&& (transitions[t][3] == -1 || tryAttackTarget(transitions[t][3])))
				{
					if (transitions[t][1] != -1)
					{
						// In state[0] 3, events 12 and 13 are not stored, yet the counter is still
						// cleared and eventRaised still set.
						if ((owner.state[0] != 3) || (owner.state[0] == 3 && (transitions[t][1] != 13 && transitions[t][1] != 12)))
						{
							pendingEvent = transitions[t][1];
						}

						owner.state[30] = 0;
						eventRaised = true;
					}
					// The first matching row ends the scan, even one with [1] -1 that raises
					// nothing.
					return;
				}
			}
		}
	}

	private void applyEvents()
	{
		if (!owner.paused)
		{
			// Runs first so the event row below is looked up with any state[25] just chosen by a
			// trigger; events must hold a row for every value state[25] can take.
			checkTriggers();
			for (int t = 0; t < events[owner.state[25]].length; t++)
			{
				// Rows are ignored while state[30] is 0, the value every firing here resets it to.
				if (owner.state[30] == 0)
				{
					continue;
				}

				// [2] must be non-zero: with 4, the row is only tested when state[30] is 4, 8, 12
				// and so on.
				if(owner.state[30] % events[owner.state[25]][t][2] == 0)
				{
					if (owner.state[1] == events[owner.state[25]][t][1]
							&& (events[owner.state[25]][t][4] == 2 || events[owner.state[25]][t][4] == owner.state[2])
							&& (events[owner.state[25]][t][3] == 100 || Math.abs(random.nextInt() % 100) <= events[owner.state[25]][t][3])
							)
					{
						if (events[owner.state[25]][t][5] == -1)
						{
							owner.state[30] = 0;
							pendingEvent = events[owner.state[25]][t][0];
							eventRaised = true;
							return;
						}
						else
						{
							if (matchesPhase(events[owner.state[25]][t][5]))
							{
								owner.state[30] = 0;
								pendingEvent = events[owner.state[25]][t][0];
								eventRaised = true;
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Events run before transitions, so a transition row that raises an event overwrites one set
	 * here.
	 */
	public final void update()
	{
		applyEvents();
		applyTransitions();

		if (owner.state[0] == 5)
		{
			checkProximity(0, 0);
		}
	}

	/**
	 * Returns true on a hit in group 0 or 1; hits also change the sprite's and owner's state.
	 * Sprites in state[1] 14 are skipped, and groups other than 0 and 1 never match.
	 */
	private boolean tryAttackTarget(int group)
	{
		if (sprites[group] != null)
		{
			for (int j = 0; j < sprites[group].length; j++)
			{
				if (sprites[group][j].state[1] == 14)
				{
					continue;
				}

				switch (group)
				{
					case 0:
					{
						switch (owner.state[0])
						{
							case 3:
							{
								if (owner.overlapsRival(sprites[group][j]))
								{
									// Only when state[24] is 0 and the two face different ways
									// does this set state[24] to 1 and raise event 1; otherwise
									// event 12.
									if (owner.state[24] != 0 ? false : owner.state[2] != sprites[group][j].state[2])
									{
										owner.state[24] = 1;
										pendingEvent = 1;
									}
									else
									{
										pendingEvent = 12;
									}
									sprites[group][j].state[1] = 31;
									sprites[group][j].state[26] = -12;
									sprites[group][j].state[27] = -6;
									sprites[group][j].state[30] = 0;
									sprites[group][j].state[29] = 0;
									sprites[group][j].active = true;
									return true;
								}
								break;
							}
							// In this case only the sprite's overlap with the owner is tested, and
							// nothing is changed.
							case 13:
							{
								if (owner.state[1] == 0)
								{
									if (sprites[group][j].overlapsRival(owner))
									{
										return true;
									}
								}
								break;
							}

							default:
							{
								if (owner.overlapsRival(sprites[group][j]))
								{
									if (owner.state[0] == 7)
									{
										return true;
									}
									else
									{
										sprites[group][j].state[1] = 31;
										sprites[group][j].state[26] = -12;
										sprites[group][j].state[27] = -6;
										sprites[group][j].state[30] = 0;
										sprites[group][j].state[29] = 0;
										sprites[group][j].active = true;
										return true;
									}
								}
							}
						}
						break;
					}
					case 1:
					{
						if (owner.overlapsRival(sprites[group][j]))
						{
							if (owner.state[0] == 11)
								return true;

							if (owner.state[0] == 7)
							{
								if (sprites[group][j].state[1] == 30)
								{
									sprites[group][j].state[1] = 31;
									sprites[group][j].state[30] = 0;
									return true;
								}
								else
								{
									if (sprites[group][j].state[1] == 20)
									{
										sprites[group][j].state[1] = 21;
										sprites[group][j].state[30] = 0;
									}
									return false;
								}
							}
							else
							{
								switch (sprites[group][j].state[1])
								{
									case 30:
									{
										sprites[group][j].state[1] = 31;
										sprites[group][j].state[30] = 0;
										// Damage is rolled from rangeTable row state[41] - 1, so
										// state[41] must be at least 1. In state 30 the range is
										// doubled: {3,5} gives 6..10.
										sprites[1][0].state[4] = sprites[1][0].randomInRange((sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][0] * 2), (sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][1] * 2));
										// state[32] works as a cooldown: a hit sets it to 15 and
										// further hits are ignored while it is above 0, so the
										// loop moves on to the next sprite.
										switch (owner.state[0])
										{

											case 3:
											{
												if (owner.state[32] <= 0)
												{
													if (owner.state[24] != 0 ? false : owner.state[2] != sprites[group][j].state[2])
													{
														owner.state[24] = 1;
														pendingEvent = 1;
													}
													else
													{
														owner.state[3] -= sprites[group][j].state[4];
														// Actions 12 and 34 take the damage twice and set
														// state[5] to 1: damage 7 removes 14.
														if (owner.state[1] == 12 || owner.state[1] == 34)
														{
															owner.state[5] = 1;
															owner.state[3] -= sprites[group][j].state[4];
														}
														else
														{
															owner.state[5] = 0;
														}

														pendingEvent = 13;
														owner.state[32] = 15;
													}
													return true;
												}
												break;
											}
											default:
											{
												if (owner.state[32] <= 0)
												{
													owner.state[5] = 0;
													owner.state[3] -= sprites[group][j].state[4];

													if (owner.state[0] == 2)
													{
														if (owner.state[1] == 12 || owner.state[1] == 34)
														{
															owner.state[3] -= sprites[group][j].state[4];
															owner.state[5] = 1;
														}
													}
													// From state[0] 7 upward, no cooldown is set, so
													// every overlapping tick can deal damage.
													if (owner.state[0] < 7)
														owner.state[32] = 15;
													return true;
												}
											}
										}
										break;
									}
									default:
									{
										if (sprites[group][j].state[1] == 31)
										{
											// Integer division halves the range: {3,5} gives 1..2.
											sprites[1][0].state[4] = sprites[1][0].randomInRange((sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][0] / 2),
													(sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][1] / 2));
										}
										else
										{
											if (sprites[group][j].state[1] == 20)
											{
												sprites[group][j].state[1] = 21;
												sprites[group][j].state[30] = 0;
											}
											sprites[1][0].state[4] = sprites[1][0].randomInRange(sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][0], sprites[0][0].rangeTable[sprites[0][0].state[41] - 1][1]);
										}
										switch (owner.state[0])
										{
											case 3:
											{
												if (owner.state[32] <= 0)
												{
													// Unlike the state-30 branch, this path raises event
													// 1 without setting state[24].
													if (owner.state[24] != 0 ? false : owner.state[2] != sprites[group][j].state[2])
													{
														pendingEvent = 1;
													}
													else
													{
														owner.state[3] -= sprites[group][j].state[4];
														owner.state[5] = 0;
														if (owner.state[1] == 12 || owner.state[1] == 34)
														{
															owner.state[3] -= sprites[group][j].state[4];
															owner.state[5] = 1;
														}

														pendingEvent = 13;
														owner.state[32] = 15;
													}
													return true;
												}
												break;
											}
											default:
											{
												if (owner.state[32] <= 0)
												{
													owner.state[5] = 0;
													owner.state[3] -= sprites[group][j].state[4];

													if (owner.state[0] == 2)
													{
														if (owner.state[1] == 12 || owner.state[1] == 34)
														{
															owner.state[3] -= sprites[group][j].state[4];
															owner.state[5] = 1;
														}
													}
													if (owner.state[0] < 7)
														owner.state[32] = 15;
													return true;
												}
											}
										}
									}
								}
							}
						}
						break;
					}

					default:
					{

						break;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Flags 0 and 1 test the current facing, 2 and 3 test that fixed value, 4 and 5 first require
	 * facing flag - 4, and 6 and 7 pass when clampToTiles(flag - 4) is false; any other flag
	 * returns false.
	 */
	private boolean matchesFlag(int testFlag)
	{
		switch (testFlag)
		{
			case 0:
			case 1:
			{
				if (owner.clampToTiles(owner.state[2]))
				{
					return true;
				}
				break;
			}
			case 2:
			case 3:
			{
				if (owner.clampToTiles(testFlag))
				{
					return true;
				}
				break;
			}
			case 4:
			case 5:
			{
				if (owner.state[2] == testFlag - 4)
				{
					if (owner.clampToTiles(owner.state[2]))
					{
						return true;
					}
				}
				break;
			}
			case 6:
			case 7:
			{
				if (!owner.clampToTiles(testFlag - 4))
				{
					return true;
				}
				break;
			}
		}
		return false;
	}

	private boolean matchesPhase(int phase)
	{
		if (owner.state[24] == phase)
		{
			return true;
		}
		return false;
	}
	
	// CHECKS

	public final void checkPickup()
	{
		switch (owner.state[1])
		{
			case 20:
			{
				if (sprites[7] != null)
				{
					for (int i = 0; i < sprites[7].length; i++)
					{
						if (!sprites[7][i].inView)
							continue;

						// Only pickups with state[1] at most 3 count. The first contact moves the
						// owner to action 21 and sets the group 3 sprite at the same index to
						// state 1, so group 3 must be at least as long as group 7.
						if ((sprites[7][i].state[1] <= 3) && owner.resolveRivalContact(sprites[7][i], owner.state[2]))
						{
							owner.state[1] = 21;
							owner.state[30] = 0;

							sprites[3][i].state[1] = 1;
							sprites[3][i].state[30] = 0;
							break;
						}
					}
				}
				break;
			}
		}
	}

	public final void checkEnemyHit()
	{
		switch (owner.state[1])
		{
			case 5:
			{
				if (sprites[enemyGroup] != null)
				{
					for (int i = 0; i < sprites[enemyGroup].length; i++)
					{
						if (!sprites[enemyGroup][i].inView)
							continue;

						// The first in-view enemy for which resolveRivalContact passes with 3
						// returns the owner to action 0.
						if (owner.resolveRivalContact(sprites[enemyGroup][i], 3))
						{
							owner.state[1] = 0;
							break;
						}
					}
				}
				break;
			}
		}
	}

	public final void finishState()
	{
		switch (owner.state[1])
		{
			case 1:
			{
				if (owner.state[0] == 3)
					owner.clampToTiles(owner.state[2]);
				break;
			}
			case 0:
			case 12:
			case 13:
			case 14:
			{
				// Calls clampToTiles with 3, then with the facing.
				owner.clampToTiles(3);
				owner.clampToTiles(owner.state[2]);
				break;
			}
		}
	}

	/**
	 * events must be set before update runs, since applyEvents indexes it without a null check;
	 * triggers and transitions may stay null.
	 */
	public Director(Player2 owner, Player2[][] sprites, Random random)
	{
		this.owner = owner;
		this.sprites = sprites;
		this.random = random;
	}
}
