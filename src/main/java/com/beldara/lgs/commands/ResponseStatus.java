package com.beldara.lgs.commands;

/**
 * These constants have no explicit codes. Inserting or reordering entries shifts their ordinals,
 * so add new statuses at the end.
 */
public enum ResponseStatus {
	//ResponseStatus can be used to determine if a response was successfull and what can be the reason that it wasn't
	Success,
	Error,
	RemoteError,
	InvalidSite,			//According to the data sent in the request, the site doesn't exist.
	InactiveSite,			//The site exists but is not active. It needs to be activated to be used.
	InvalidGameTerminal,	//According to the data sent in the request, the game terminal doesn't exist.
	InactiveGameTerminal,	//The game terminal exists but is not active. It needs to be activated to be used
	InvalidSession,
	InvalidProgressive,
	AlreadyProcessed,
	InvalidState,
	NoGames,
	NoAutoUpdateRegistrationInfo,
	SessionExpired,
	InvalidParameters,
	InvalidTournament,
	InvalidGameID,
	Timeout,
	TransactionError,
	NotFound,
	InvalidID,
	Expired,
	CannotAddNonCashablePTC,
	CannotAddRestrictedPTC,
	CannotAddJackpotPTC,
	CannotAddTooEarlyRestrictedPTC,
	RestrictedPTCExpired,
	Exceeded,
}
