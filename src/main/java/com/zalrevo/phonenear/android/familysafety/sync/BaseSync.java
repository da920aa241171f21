package com.zalrevo.phonenear.android.familysafety.sync;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.Command;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Collects changes against a local copy, sends them in chunks and saves each chunk locally only
 * after the server accepted it.
 */
public abstract class BaseSync<T> {

    protected Context context;
    protected String udid;

    protected List<T> added;
    protected List<T> updated;
    protected List<T> deleted;

    protected boolean firstSync;

    public BaseSync(Context context, String udid) {
        this.context = context;
        this.udid = udid;

        added = new ArrayList<>();
        updated = new ArrayList<>();
        deleted = new ArrayList<>();
    }

    protected abstract void collectChanges();
    protected abstract boolean sendChunk(List<Command<T>> changes, boolean first, boolean last);
    protected abstract void saveToDatabase(List<T> added, List<T> updated, List<T> deleted);

    /**
     * Lists must be emptied before collecting, or a repeated refresh would send the same changes
     * twice.
     */
    protected void clearLists() {
        added.clear();
        updated.clear();
        deleted.clear();
    }

    public void sync() {
        Timber.i("sync");
        refresh();
        sendChanges();
    }

    /**
     * Only collects changes
     */
    public void refresh() {
        clearLists();
        collectChanges();
    }

    /**
     * Only sends collected changes
     */
    public void sendChanges() {
        Timber.i("send");

        List<Command<T>> commandsAdded = toCommands(added, Command.CommandType.ADD);
        List<Command<T>> commandsUpdated = toCommands(updated, Command.CommandType.UPDATE);
        List<Command<T>> commandsDeleted = toCommands(deleted, Command.CommandType.DELETE);

        Timber.d("commandsAdded:%d", commandsAdded.size());
        Timber.d("commandsUpdated:%d", commandsUpdated.size());
        Timber.d("commandsDeleted:%d", commandsDeleted.size());

        // Adds come first, then updates, then deletes, and chunks keep this order.
        List<Command<T>> changes = new ArrayList<>();
        changes.addAll(commandsAdded);
        changes.addAll(commandsUpdated);
        changes.addAll(commandsDeleted);

        // With 250 changes this gives chunks of 100, 100 and 50; with no changes there are no
        // chunks and nothing is sent.
        List<List<Command<T>>> chunks = chunk(changes, 100);
        Timber.d("created %d chunks", chunks.size());
        for (int i = 0; i < chunks.size(); i++) {
            // Only the first chunk of a first sync asks the server to delete previous data; later
            // chunks must append to it.
            boolean first = i == 0 && firstSync;
            boolean last = i == chunks.size() - 1;
            List<Command<T>> commands = chunks.get(i);

            Timber.i("sending chunk:%d/%d | deletePreviousData:%b | lastChunk:%b", i + 1, chunks.size(), first, last);
            // On failure the loop stops, so later chunks are neither sent nor saved; because
            // unsaved items still differ from the store, the next sync collects them again.
            boolean success = sendChunk(commands, first, last);
            if (success) {
                Timber.i("sent successfully chunk:%d/%d", i + 1, chunks.size());

            } else {
                Timber.i("failed to send chunk:%d/%d. breaking loop", i + 1, chunks.size());
                break;
            }

            // Saving after each accepted chunk keeps the local store equal to what the server has,
            // even if a later chunk fails.
            applyCommands(commands);
        }
    }

    protected void applyCommands(List<Command<T>> commands) {
        Timber.i("saving changes to database");

        List<T> added = new ArrayList<>();
        List<T> updated = new ArrayList<>();
        List<T> deleted = new ArrayList<>();

        for (Command<T> command : commands) {
            switch (command.getType()) {
                case ADD: added.add(command.getData()); break;
                case UPDATE: updated.add(command.getData()); break;
                case DELETE: deleted.add(command.getData()); break;
            }
        }

        saveToDatabase(added, updated, deleted);
        Timber.i("successful updated database");
    }

    /**
     * Wraps every item with the same command type, keeping the list order.
     */
    public static <E> List<Command<E>> toCommands(List<E> list, Command.CommandType type) {
        List<Command<E>> commands = new ArrayList<>();
        for (E e : list) {
            commands.add(new Command<E>(e, type));
        }
        return commands;
    }

    /**
     * Splits list into smaller lists of given chunk size
     *
     * <p>list = [1, 2, 3, 4, 5, 6, 7]</p>
     * <p>chunkSize = 3</p>
     * <p>result list = [[1, 2, 3], [4, 5, 6], [7]]</p>
     * @param list list to split
     * @param chunkSize of given list
     * @param <E> type
     * @return list of chunked lists
     */
    public static <E> List<List<Command<E>>> chunk(List<Command<E>> list, int chunkSize) {
        List<List<Command<E>>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += chunkSize) {
            // Each chunk is a view of the given list, not a copy, so that list must not change
            // while the chunks are used.
            List<Command<E>> sub = list.subList(i, Math.min(list.size(), i + chunkSize));
            chunks.add(sub);
        }
        return chunks;
    }
}
