package app.chat.session;

import app.chat.MessageRepository;

import contracts.ContentHolder;

import java.util.Map;

/**
 * What lasts only as long as the connection: a lost connection ends every typing indicator.
 */
public final class SessionState {
    public static final SessionState INSTANCE = new SessionState();

    public void reset() {
        MessageRepository repository = MessageRepository.INSTANCE;
        for (Map.Entry<String, ContentHolder.ItemType> state : repository.chatStates.entrySet()) {
            if (state.getValue() == ContentHolder.ItemType.TYPING_START) {
                repository.notifyListeners(new ContentHolder<String>(state.getKey(), ContentHolder.ItemType.TYPING_STOP));
            }
        }
        repository.chatStates.clear();
    }
}
