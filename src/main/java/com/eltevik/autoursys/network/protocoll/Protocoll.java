/*
 * Reader thread for one Connection. Each frame is an operation byte; except for DISCONNECT, it is
 * followed by a class index byte, a 4-byte size and JSON bytes. Parsing and the matching
 * Connection hook run through systemService.runInFX. Send writes the same layout under a lock. The
 * stop flag makes stream failures silent.
 */
package com.eltevik.autoursys.network.protocoll;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.network.NetworkException;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Protocoll extends Thread {

    private static final Logger log = LoggerFactory.getLogger(Protocoll.class);

    /**
     * A class's position here is its wire byte, so both peers need the same order: the five fixed
     * classes take 0 to 4 and model classes follow. Only indexes up to 255 fit the byte.
     */
    private static final List<Class<?>> clazzes = new ArrayList<>();

    static {
        clazzes.add(CacheArray.class);
        clazzes.add(UUID.class);
        clazzes.add(Handshake.class);
        clazzes.add(ServiceCall.class);
        clazzes.add(NetworkMessage.class);
        clazzes.addAll(ModelObject.MODEL_OBJECTS);
    }

    private final Connection connection;
    private final Runnable onError;
    private final ObjectMapper objectMapper;
    private final Cache cache;
    private final SystemService systemService;
    private final InputStream in;
    private final OutputStream out;
    @Setter
    private volatile boolean stop = false;

    public Protocoll(Connection connection, Runnable onError, ObjectMapper objectMapper, Cache cache, SystemService systemService) throws IOException {
        this.connection = connection;
        this.onError = onError;
        this.objectMapper = objectMapper;
        this.cache = cache;
        this.systemService = systemService;

        in = connection.getSocket().getInputStream();
        out = connection.getSocket().getOutputStream();
    }

    /**
     * Setting stop before closing keeps the reader's resulting failure from reaching onError;
     * close errors are ignored.
     */
    public void close() {
        stop = true;

        try {
            in.close();
        } catch (Exception e) {
        }
        try {
            out.close();
        } catch (Exception e) {
        }
    }

    private Class<?> readClass(InputStream in) throws IOException {
        // A -1 from end of stream also ends up as ClassNotFoundException.
        int index = in.read();
        if (index < 0 || index >= clazzes.size())
            throw new ClassNotFoundException("Class with index not found: " + index);

        return clazzes.get(index);
    }

    private byte[] readData(InputStream in, int size) throws IOException {
        if (size < 0)
            throw new IOException("Invalid data size read: " + size);

        // Reads at most 8192 bytes per call until size bytes arrive: size 20000 takes reads of up
        // to 8192, 8192 and 3616. Size 0 returns an empty array.
        int chunk = Math.min(size, 8192);
        byte[] buffer = new byte[chunk];
        ByteArrayOutputStream data = new ByteArrayOutputStream(chunk);
        int read = 0;
        while (read < size) {
            int count = in.read(buffer, 0, Math.min(buffer.length, size - read));
            if (count < 0)
                throw new EOFException();
            data.write(buffer, 0, count);
            read += count;
        }

        return data.toByteArray();
    }

    private int readSize(InputStream in) throws IOException {
        // Fewer than 4 bytes come back only at end of stream; ByteBuffer reads big-endian, so 00
        // 00 01 2C gives 300.
        byte[] sizeBytes = in.readNBytes(4);
        if (sizeBytes.length < 4)
            throw new EOFException();
        return ByteBuffer.wrap(sizeBytes).getInt();
    }

    @Override
    public void run() {
        super.run();
        try {
            while (!stop) {
                // Blocks for the next frame; -1 at end of stream and out-of-range codes both
                // throw.
                int opIndex = in.read();
                if (opIndex < 0 || opIndex >= Operation.values.length)
                    throw new NetworkException("Wrong operation index read: " + opIndex);

                Operation op = Operation.values[opIndex];
                long time = System.currentTimeMillis();

                // DISCONNECT is a lone operation byte and ends this thread.
                if (op.equals(Operation.DISCONNECT)) {
                    connection.disconnect();
                    log.info("Received disconnect");
                    return;
                }

                Class<?> clazz = readClass(in);
                int size = readSize(in);
                // The whole payload is read here so the next loop starts on a frame boundary; only
                // parsing and dispatch are deferred.
                byte[] data = readData(in, size);

                systemService.runInFX(() -> {
                    try {
                        Object object = objectMapper.readValue(data, clazz);
                        switch (op) {
                            case HANDSHAKE -> connection.handshake((Handshake) object);
                            case INITIAL -> connection.initialize((CacheArray) object);
                            case CHANGED -> connection.changed((ModelObject) object);
                            case DELETED -> connection.deleted((UUID) object);
                            case MESSAGE -> connection.message((NetworkMessage) object);
                            case SERVICE_CALL -> connection.serviceCall((ServiceCall) object);
                        }
                        cache.cleanAll();
                        long rTime = System.currentTimeMillis() - time;
                        log.debug("Received: {}, {} in {}ms", op, object, rTime);
                    } catch (IOException e) {
                        log.error("Failed to deserialize data for {}", clazz);
                        log.error("Caused by", e);
                    }
                });
            }
        } catch (IOException e) {
            // After close or a sent DISCONNECT the failure is expected; otherwise onError closes
            // and notifies the connection.
            if (!stop) {
                log.error("Failed to stream data", e);
                onError.run();
            }
        }
    }

    public void send(Operation op) throws IOException {
        send(op, null);
    }

    // Frame: operation byte, then (if an object is given) class index byte, 4-byte size and JSON data
    public synchronized void send(Operation op, Object object) throws IOException {
        long time = System.currentTimeMillis();
        // after a sent disconnect the peer closes the stream, which is then no error
        if (op.equals(Operation.DISCONNECT))
            stop = true;
        out.write(op.ordinal());

        if (object != null) {
            byte[] data = objectMapper.writeValueAsBytes(object);
            Class<?> clazz = object.getClass();
            // Lookup uses the exact class, so an unlisted subclass of a registered type is
            // rejected.
            if (!clazzes.contains(clazz))
                throw new ClassNotFoundException();

            out.write(clazzes.indexOf(clazz));
            // Written as 4 big-endian bytes, the layout readSize expects.
            byte[] sizeBytes = ByteBuffer.allocate(4).putInt(data.length).array();
            out.write(sizeBytes);
            out.write(data);
        }

        out.flush();
        time = System.currentTimeMillis() - time;
        log.debug("Send: {}, {} in {}ms", op, object, time);
    }

    public InputStream getIn() {
        return this.in;
    }

    public OutputStream getOut() {
        return this.out;
    }
}
