// Stand-in for the child's robot (the device): on 127.0.0.1 it checks the serial, sends heartbeats and prints the
// drive commands on TCP 12345, and serves a byte video stream on TCP 1234. Run alone: java standin.StandinRobot [serial,...]
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The robot's side of the control socket (../shared/notes/socket_utils.md §1) and its video stream. */
public class StandinRobot {
    /** The robots' serials (standin.robotSerial, comma-separated): the ones it answers OK to. */
    static List<String> serials = List.of(System.getProperty("standin.robotSerial", "HL0001").split(","));
    /** The drive commands received, oldest first (what the robot would act on). */
    public static final List<String> commands = new CopyOnWriteArrayList<>();
    private static ServerSocket control, video;
    private static Thread controlAccept, videoAccept;

    public static void main(String[] args) throws IOException {
        if (args.length > 0) serials = List.of(args[0].split(","));
        start();
        System.out.println("Stand-in robot " + String.join(",", serials) + " on 127.0.0.1:12345 (control) and :1234 (video)");
    }

    public static synchronized void start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket(12345, 50, local);
        video = new ServerSocket(1234, 50, local);
        controlAccept = serve(control, StandinRobot::talk);
        videoAccept = serve(video, StandinRobot::stream);
    }

    /** Returns once both ports refuse: a closed server socket listens on until its accept thread has left. */
    public static synchronized void stop() throws IOException, InterruptedException {
        if (control != null) control.close();
        if (video != null) video.close();
        if (controlAccept != null) controlAccept.join();
        if (videoAccept != null) videoAccept.join();
        control = video = null;
        controlAccept = videoAccept = null;
    }

    /** Accepts connections until the server socket closes, each on its own thread. */
    private static Thread serve(ServerSocket server, Consumer<Socket> handler) {
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> handler.accept(s)).start();
                }
            } catch (IOException closed) {
            }
        });
        accept.start();
        return accept;
    }

    /** Serial check (OK / FAILED), then a heartbeat every two seconds while the drive commands are printed. */
    private static void talk(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[2048];
            int n;
            while (true) {
                if ((n = in.read(buf)) < 0) return;
                boolean ok = serials.contains(new String(buf, 0, n, StandardCharsets.UTF_8));
                out.write((ok ? "OK" : "FAILED").getBytes());
                out.flush();
                if (ok) break;
            }
            Thread beat = new Thread(() -> {
                try {
                    while (true) {
                        Thread.sleep(2000);
                        out.write("heartbeat".getBytes());
                        out.flush();
                    }
                } catch (Exception closed) {
                }
            });
            beat.setDaemon(true);
            beat.start();
            String pending = "";
            while ((n = in.read(buf)) >= 0) {
                pending += new String(buf, 0, n, StandardCharsets.UTF_8);
                for (int i; (i = pending.indexOf("\r\n")) >= 0; pending = pending.substring(i + 2)) {
                    commands.add(pending.substring(0, i));
                    System.out.println("robot: " + pending.substring(0, i));
                }
            }
        } catch (IOException closed) {
        }
    }

    /** Writes generated frames continuously, 25 a second: 4 KB each, every byte the frame number plus its offset. */
    private static void stream(Socket s) {
        try (s) {
            OutputStream out = s.getOutputStream();
            byte[] frame = new byte[4096];
            for (int f = 0; ; f++) {
                for (int i = 0; i < frame.length; i++) frame[i] = (byte) (f + i);
                out.write(frame);
                out.flush();
                Thread.sleep(40);
            }
        } catch (IOException | InterruptedException closed) {
        }
    }
}
