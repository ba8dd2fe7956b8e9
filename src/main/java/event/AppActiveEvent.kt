package event

/** The event WelcomeActivity subscribes to on EventBus. */
class AppActiveEvent
