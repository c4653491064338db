import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The ten best names and scores, best first, kept as one record in store "ranking". The store
 * stays open from the constructor until close.
 */
public final class RankingRecords {
    public String[] names = new String[10];
    public int[] scores = new int[10];
    private RecordStore store;

    public RankingRecords() {
        // An empty or unreadable store gives ten placeholder entries with score 0.
        for (int i = 0; i < 10; i++) {
            names[i] = "----";
            scores[i] = 0;
        }
        try {
            store = RecordStore.openRecordStore("ranking", true);
            if (store.getNumRecords() > 0) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 10; i++) {
                    names[i] = dis.readUTF();
                    scores[i] = dis.readInt();
                }
                dis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts the entry below those with an equal or higher score; the tenth drops out. */
    public void add(String name, int score) {
        int place = 0;
        while (place < 10 && scores[place] >= score) {
            place++;
        }
        if (place == 10) {
            return;
        }
        for (int i = 9; i > place; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[place] = name;
        scores[place] = score;
    }

    public void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 10; i++) {
                dos.writeUTF(names[i]);
                dos.writeInt(scores[i]);
            }
            byte[] data = baos.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        store = null;
    }
}
