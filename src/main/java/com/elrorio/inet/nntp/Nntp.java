package com.elrorio.inet.nntp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class implements the client side of the Network News Transfer Protocol
 * (NNTP).
 *
 * <h3>Example 1:</h3>
 *
 * <p>
 * <b>The following example illustrates how to use the <code>Nntp</code> class
 * to issue several basic NNTP commands.</b>
 * </p>
 *
 * <pre>
 *
 * &nbsp;
 * public class NntpExample {
 *     public static void main(String[] args) {
 *         Nntp nntp = new Nntp("myserver", "myuser", "mypasswod");
 *         String newsgroupName = "";
 *
 * &nbsp;
 *         try {
 *             // retrieve list of newsgroups
 *             Enumeration newsgroups = nntp.getNewsgroups();
 * &nbsp;
 *             // display newsgroup names
 *             while (newsgroups.hasMoreElements()) {
 *                 NntpNewsgroup newsgroup = (NntpNewsgroup) newsgroups.nextElement();
 *                 System.out.println("newsgroupName = " + newsgroup.getName());
 *             }
 *
 * &nbsp;
 *             // retrieve first newsgroup message
 *             NntpNewsgroup newsgroup = nntp.getNewsgroup(newsgroupName);
 *             nntp.setNewsgroup(newsgroup);
 *
 * &nbsp;
 *             int i = newsgroup.getFirst();
 *
 * &nbsp;
 *             NntpArticleHeader header = nntp.getArticleHeader(i);
 *             NntpArticle article = nntp.getArticle(i);
 *         } catch (NntpException e) {
 *             System.out.println(e.getMessage());
 *         }
 *     }
 * }
 * </pre>
 * <p>
 * The following example illustrates how this class can be used to connect to an
 * NNTP server and receive notification when headers are retrieved from the
 * server.
 * </p>
 * The instance of <code>NntpListener</code> is used to demonstrate how an
 * anonymous class can be used to implement the methods of an
 * <code>NntpListener</code> interface.
 * <h3>Example 2:</h3>
 *
 * <pre>
 *
 * &nbsp;
 * public class NntpExample {
 *     public static void main(String[] args) {
 *         Nntp nntp = new Nntp();
 *
 * &nbsp;
 *         nntp.addNntpListener(new NntpListener() {
 *             public void articleHeaderRetrieved(NntpArticleHeaderEvent evt) {
 *                 System.out.println(evt.getArticleHeader());
 *             }
 *
 * &nbsp;
 *             public void articleRetrieved(NntpArticleEvent evt) {
 *                 System.out.println(evt.getArticle());
 *             }
 *
 * &nbsp;
 *             public void connected(NntpConnectedEvent evt) {
 *             }
 *
 * &nbsp;
 *             public void disconnected(NntpDisconnectedEvent evt) {
 *             }
 *
 * &nbsp;
 *             public void articlePosted(NntpArticlePostedEvent evt) {
 *             }
 * &nbsp;
 *         });
 *
 * &nbsp;
 *         try {
 *             nntp.connect();
 *             Enumeration headers = nntp.getArticleHeaders(1, 1000000);
 *         } catch (Exception e) {
 *         }
 *     }
 * }
 * </pre>
 */

public class Nntp implements Serializable {
    /**
     * issue the authuser command
     */
    public static final int CMD_AUTHUSER = 0;
    
    /**
     * issue the authpass command
     */
    public static final int CMD_AUTHPASS = 1;
    
    /**
     * issue the list command
     */
    public static final int CMD_LIST = 2;
    
    /**
     * issue the newgroups command
     */
    public static final int CMD_NEWGROUPS = 3;
    
    /**
     * issue the newnews command
     */
    public static final int CMD_NEWNEWS = 4;
    
    /**
     * issue the group command
     */
    public static final int CMD_GROUP = 5;
    
    /**
     * issue the head command
     */
    public static final int CMD_HEAD = 6;
    
    /**
     * issue the body command
     */
    public static final int CMD_BODY = 7;
    
    /**
     * issue the article command
     */
    public static final int CMD_ARTICLE = 8;
    
    /**
     * issue the stat command
     */
    public static final int CMD_STAT = 9;
    
    /**
     * issue the next command
     */
    public static final int CMD_NEXT = 10;
    
    /**
     * issue the last command
     */
    public static final int CMD_LAST = 11;
    
    /**
     * issue the post command
     */
    public static final int CMD_POST = 12;
    
    /**
     * issue the quit command
     */
    public static final int CMD_QUIT = 13;
    
    /**
     * issue the help command
     */
    public static final int CMD_HELP = 14;
    
    /**
     * issue the ihave command
     */
    public static final int SCMD_IHAVE = 15;
    
    /**
     * issue the slave command
     */
    public static final int SCMD_SLAVE = 16;
    
    /**
     * issue the mode command
     */
    public static final int MODE = 17;
    
    /**
     * issue the xover command
     */
    public static final int XOVER = 18;
    
    /**
     * carraige return byte (CR)
     */
    private static final byte CR = (byte) '\r'; // 13
    
    /**
     * line feed byte (LF)
     */
    private static final byte LF = (byte) '\n'; // 10
    
    /**
     * dot (.) byte
     */
    private static final byte DOT = (byte) '.'; // 46
    
    /**
     * array of frequently used nntp protocol strings
     */
    private static final String[] strings = {
        unscramble(toScrambledChars("")), // 0
        unscramble(toScrambledChars("")), // 1
        unscramble(toScrambledChars("")), // 2
        unscramble(toScrambledChars("")), // 3
        unscramble(toScrambledChars("")), // 4
        unscramble(toScrambledChars("")), // 5
        unscramble(toScrambledChars("")), // 6
        unscramble(toScrambledChars("")) }; // 7

    /**
     * array of commands
     * 
     * @see Nntp#CMD_AUTHUSER
     * @see Nntp#CMD_AUTHPASS
     * @see Nntp#CMD_LIST
     * @see Nntp#CMD_NEWGROUPS
     * @see Nntp#CMD_NEWNEWS
     * @see Nntp#CMD_GROUP
     * @see Nntp#CMD_HEAD
     * @see Nntp#CMD_BODY
     * @see Nntp#CMD_ARTICLE
     * @see Nntp#CMD_STAT
     * @see Nntp#CMD_NEXT
     * @see Nntp#CMD_LAST
     * @see Nntp#CMD_POST
     * @see Nntp#CMD_QUIT
     * @see Nntp#CMD_HELP
     * @see Nntp#SCMD_IHAVE
     * @see Nntp#SCMD_SLAVE
     * @see Nntp#MODE
     * @see Nntp#XOVER
     */
    private static final String[] commands = { unscramble(toScrambledChars("")), // 0
        unscramble(toScrambledChars("")), // 1
        unscramble(toScrambledChars("")), // 2
        unscramble(toScrambledChars("")), // 3
        unscramble(toScrambledChars("")), // 4
        unscramble(toScrambledChars("")), // 5
        unscramble(toScrambledChars("")), // 6
        unscramble(toScrambledChars("")), // 7
        unscramble(toScrambledChars("")), // 8
        unscramble(toScrambledChars("")), // 9
        unscramble(toScrambledChars("")), // 10
        unscramble(toScrambledChars("")), // 11
        unscramble(toScrambledChars("")), // 12
        unscramble(toScrambledChars("")), // 13
        unscramble(toScrambledChars("")), // 14
        unscramble(toScrambledChars("")), // 15
        unscramble(toScrambledChars("")), // 16
        unscramble(toScrambledChars("")), // 17
        unscramble(toScrambledChars("")) }; // 18
        
    /**
     * command terminator character
     */
    private static final String commandTerminator = new String(strings[7]);
    
    public static final int RESPONSE_HELP = 100;
    
    public static final int RESPONSE_DEBUG = 199;
    
    public static final int RESPONSE_OK_POSTING_ALLOWED = 200;
    
    public static final int RESPONSE_OK_POSTING_NOT_ALLOWED = 201;
    
    public static final int RESPONSE_SLAVE_NOTED = 202;
    
    public static final int RESPONSE_CLOSING_CONNECTION = 205;
    
    public static final int RESPONSE_GROUP_SELECTED = 211;
    
    public static final int RESPONSE_ARTICLE_RETRIEVED_HEAD_AND_BODY_FOLLOW = 220;
    
    public static final int RESPONSE_ARTICLE_RETRIEVED_HEAD_FOLLOWS = 221;
    
    public static final int RESPONSE_ARTICLE_RETRIEVED_BODY_FOLLOWS = 222;
    
    public static final int RESPONSE_ARTICLE_RETRIEVED_REQUEST_TEXT_SEPARATELY = 223;
    
    public static final int RESPONSE_ARTICLE_LIST_BY_MESSAGE_ID_FOLLOWS = 230;
    
    public static final int RESPONSE_NEW_NEWSGROUP_LIST_FOLLOWS = 231;
    
    public static final int RESPONSE_ARTICLE_TRANSFERRED_OK = 235;
    
    public static final int RESPONSE_ARTICLE_POSTED_OK = 240;
    
    public static final int RESPONSE_AUTH_OK = 250;
    
    public static final int RESPONSE_AUTH_OK_OLD = 281;
    
    public static final int RESPONSE_SEND_ARTICLE_TO_TRANSFER = 335;
    
    public static final int RESPONSE_SEND_ARTICLE_TO_POST = 340;
    
    public static final int RESPONSE_CONTINUE_AUTH = 350;
    
    public static final int RESPONSE_AUTH_FAILED_OLD = 381;
    
    public static final int RESPONSE_SERVICE_DISCONTINUED = 400;
    
    public static final int RESPONSE_NO_SUCH_NEWSGROUP = 411;
    
    public static final int RESPONSE_NO_NEWSGROUP_SELECTED = 412;
    
    public static final int RESPONSE_NO_CURRENT_ARTICLE_SELECTED = 420;
    
    public static final int RESPONSE_NO_NEXT_ARTICLE = 421;
    
    public static final int RESPONSE_NO_PREVIOUS_ARTICLE = 422;
    
    public static final int RESPONSE_NO_SUCH_ARTICLE_NUMBER = 423;
    
    public static final int RESPONSE_NO_SUCH_ARTICLE_FOUND = 430;
    
    public static final int RESPONSE_ARTICLE_NOT_WANTED = 435;
    
    public static final int RESPONSE_TRANSFER_FAILED = 436;
    
    public static final int RESPONSE_ARTICLE_REJECTED = 437;
    
    public static final int RESPONSE_POSTING_NOT_ALLOWED = 440;
    
    public static final int RESPONSE_POSTING_FAILED = 441;
    
    public static final int RESPONSE_AUTH_FAILED = 450;
    
    public static final int RESPONSE_POSTING_REJECTED = 452;
    
    public static final int RESPONSE_AUTH_FAILED_OLD2 = 480;
    
    public static final int RESPONSE_POSTING_REJECTED_OLD = 482;
    
    public static final int RESPONSE_COMMAND_NOT_RECOGNIZED = 500;
    
    public static final int RESPONSE_COMMAND_SYNTAX_ERROR = 501;
    
    public static final int RESPONSE_PERMISSION_DENIED = 502;
    
    public static final int RESPONSE_PROGRAM_FAULT = 503;
    
    private boolean nextPending = false;
    
    private boolean debugEnabled = false;
    
    protected BufferedReader reader;
    
    protected BufferedOutputStream writer;
    
    protected int port = 119;
    
    protected int timeout = 30000;
    
    private NntpNewsgroup currentNewsgroup;
    
    private Socket socket;
    
    protected String hostname;
    
    protected String username;
    
    protected String password;
    
    private String currentGroupName;
    
    private transient Vector listeners = new Vector();
    
    // container for storing server response strings
    protected Vector serverResponse = new Vector();
    
    private transient PrintStream debugStream = System.out;
    
    private static final int defaultProxyPort = 1080;
    
    private static final String defaultProxyType = unscramble(toScrambledChars(""));
    
    private String proxyHost = null;
    
    private int proxyPort = defaultProxyPort;
    
    private String proxyUsername = null;
    
    private String proxyPassword = null;
    
    private String proxyType = defaultProxyType;

    /**
     * Nntp constructor. The hostname, username, and password should be set
     * later before connect is called.
     */
    public Nntp() {
        LicenseChecker lc = new LicenseChecker();
        if (!lc.isValid()) { 
            throw new RuntimeException(lc.getLog()); 
        }
    }

    /**
     * Nntp constructor.
     * 
     * @param hostname the nntp server host name
     * @param username the username to use for authenticating with the server
     * @param password the password to use for authenticating with the server
     */
    public Nntp(String hostname, String username, String password) {
        this();
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Nntp constructor. Use this constructor if the server does not require user
     * authentication.
     * 
     * @param hostname the nntp server host name
     */
    public Nntp(String hostname) {
        this();
        this.hostname = hostname;
    }

    /**
     * Retrieves the last server response string.
     *
     * @return Last response string from server, or <code>null</code> if none.
     */
    public String getResponseString() {
        synchronized (this) {
            if (serverResponse.size() <= 0)
                return null;
            return (String) serverResponse.lastElement();
        }
    }

    /**
     * Returns a list of all server response strings.
     *
     * @return Server response strings.
     */
    public Enumeration getResponseStrings() {
        return serverResponse.elements();
    }

    /**
     * Connects to the NNTP host.
     * Normally, a greeting message is sent back by the host when 
     * the connection established, e.g. <CODE>200 Cascade NNTP Server</CODE>.
     * However, some hosts sends an error message back,
     * e.g. <CODE>400 service discontinued</CODE>
     * that also throws an exception.
     */
    public void connect() throws NntpException {
        synchronized (this) {
            try {
                if ((proxyHost != null)) {
                    socket = TimedSocket.getSocket(hostname, port, timeout,
                            proxyHost, proxyPort, proxyUsername, proxyPassword,
                            proxyType);
                } else {
                    socket = TimedSocket.getSocket(hostname, port, timeout);
                }

                reader = new BufferedReader(new InputStreamReader(socket
                        .getInputStream()));
                writer = new BufferedOutputStream(socket.getOutputStream());

                // read greeting message
                String line = reader.readLine();
                debug(line);

                if (code(line) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(line));

                if (username != null) {
                    authenticate(username, password);
                }

                // issue the mode command
                try {
                    issueCommand(commands[MODE] + strings[2]);
                } catch (Exception e) {
                    // in case the commands is not supported by the server,
                    // we just ignore it.
                    e.printStackTrace();
                }
                fireNntpConnected();
            } catch (NntpException e) {
                // refused greeting or login: close the socket that was opened
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            } catch (UnknownHostException e) {
                throw new NntpException(strings[3], e);
            } catch (IOException e) {
                throw new NntpException(strings[1], e);
            }
        }
    }

    /**
     * Disconnects from the NNTP server.
     */
    public void disconnect() {
        synchronized (this) {
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                writer.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
    }

    /**
     * Sets the host name used to connect to the NNTP server.
     *
     * @param hostname Host name of the NNTP server.
     */
    public void setHostname(String hostname) {
        synchronized (this) {
            this.hostname = hostname;
        }
    }

    /**
     * Retrieves the host name used to connect to the NNTP server.
     *
     * @return Host name used to connect to the news server.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Sets the port used in the nntp connection.
     *
     * @param port the port used in the nntp connection
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Gets the port used in the Nntp connection.
     *
     * @return port the port used in the nntp connection
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the newsgroups available on the selected Nntp hosts.
     *
     * @return Newsgroups available on the Nntp host.
     * @throws NntpException
     *
     * @see NntpNewsgroup
     */
    public Enumeration getNewsgroups() throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_LIST]);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                Vector vector = new Vector();

                String line = reader.readLine();

                while (!line.equals("")) {
                    NntpNewsgroup group = new NntpNewsgroup(line);

                    fireNntpProgress(vector.size());
                    vector.addElement(group);
                    line = reader.readLine();
                }

                return vector.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Returns the newsgroups created on the Nntp host since the specified date.
     *
     * @param date Date from which new newsgroups are listed.
     * @return Newsgroups available on the Nntp host.
     * @throws NntpException
     *
     * @see NntpNewsgroup
     */
    public Enumeration getNewsgroups(Date date) throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_NEWGROUPS] + " "
                        + formatDate(date));

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                Vector vector = new Vector();

                String line = reader.readLine();

                while (!line.equals("")) {

                    NntpNewsgroup group = new NntpNewsgroup(line);

                    fireNntpProgress(vector.size());
                    vector.addElement(group);
                    line = reader.readLine();
                }

                return vector.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Return the current newsgroup for the NNTP host.
     *
     * @return Newsgroup to use for access.
     *
     * @see NntpNewsgroup
     */
    public NntpNewsgroup getCurrentNewsgroup() {
        return currentNewsgroup;
    }

    /**
     * Retrieves a newsgroup with a selected name.
     * <BR><B>The <B>getNewsgroup()</B> method sends a <B>group</B>
     * command to a news server selecting a group, then compiles 
     * and interprets a server response defining details of the group.
     * The <B>getNewsgroup()</B> method does not set a current newsgroup
     * and does not require that a current newsgroup is set.</B>
     *
     * @param groupName Name of the newsgroup
     * @return NntpNewsgroup Instance of the news group
     *
     * @see NntpNewsgroup
     * @see #setNewsgroup(NntpNewsgroup newsgroup)
     */
    public NntpNewsgroup getNewsgroup(String groupName) throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_GROUP] + " "
                        + groupName);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                return new NntpNewsgroup(message(response), true);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Sets remote newsgroup from which to retrieve articles. This is
     * used in order to enable the <code>getNextHeader()</code>,
     * <code>getNextArticle()</code>, <code>getPreviousHeader()</code>, <code>
     * getPreviousArticle()</code> and <code>getArticleHeaders(Date date)</code> 
     * methods.
     *
     * @param newsgroup current news group
     * @see #setNewsgroup(String groupName)
     * @see #getCurrentNewsgroup()
     * @see NntpNewsgroup
     */
    public void setNewsgroup(NntpNewsgroup newsgroup) throws NntpException {
        synchronized (this) {
            setNewsgroup(newsgroup.getName());
        }

    }

    /**
     * Sets the news group from which to retrieve articles.
     * <code>setNewsgroup()</code> serves as the starting point for the news
     * server traversal process as well, since it is used as the newsgroup
     * when <code>getNextArticle()</code>, <code>getPreviousArticle()</code>
     * and the <code>getArticleHeaders(Date date)</code> methods are called.
     *
     * @param groupName Name of the news group to use.
     *
     * @see #getNewsgroup(String groupName)
     * @see #setNewsgroup(NntpNewsgroup newsgroup)
     * @see #getCurrentNewsgroup()
     *
     * @see NntpNewsgroup
     */
    public void setNewsgroup(String groupName) throws NntpException {
        synchronized (this) {
            currentGroupName = new String(groupName);
            currentNewsgroup = getNewsgroup(groupName);
            nextPending = false;
        }
    }

    /**
     * Retrieves the next article header in the current newsgroup.
     * <p>
     * The first call after the newsgroup was set retrieves the header of the
     * current article. Each following call advances the server side article
     * pointer and returns a <code>NntpArticleHeader</code> object for the
     * article it points to, or <code>null</code> if the server refuses to
     * advance.
     * </p>
     *
     * @return Header of the <B>next</B> article in a news group.
     * @see #getPreviousHeader()
     * @see NntpArticleHeader
     */
    public NntpArticleHeader getNextHeader() throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                String response;

                if (nextPending) {
                    response = issueCommand(commands[CMD_NEXT]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                }
                nextPending = true;

                // issue HEAD command and retrieve the article headers
                // plus Article Number in message field right before 1st WHITESPACE
                response = issueCommand(commands[CMD_HEAD]);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                NntpArticleHeader header = new NntpArticleHeader(
                        readArticleBody());
                // set article id
                header.setID(code(message(response)));

                fireNntpArticleHeaderRetrieved(header);
                return header;

            } catch (NntpException e) {
                throw e;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves the headers for a range of articles in the current newsgroup.
     * 
     * @param fromId the range start article id
     * @param toId the range end article id
     * @return Headers of the newsgroup articles the specified range
     * @throws NntpException
     */
    public Enumeration getArticleHeaders(int fromId, int toId)
            throws NntpException {
        Vector headers = new Vector();
        try {
            String line = null;

            issueCommand(commands[XOVER] + " " + fromId + "" + toId);
            while ((line = reader.readLine()) != null && !line.equals("")) {
                StringTokenizer token = new StringTokenizer(line, "\t");
                int id = Integer.parseInt(token.nextToken());
                String subject = token.nextToken();
                String from = token.nextToken();
                String date = token.nextToken();

                NntpArticleHeader header = new NntpArticleHeader();

                header.setSubject(subject);
                header.setFrom(from);
                header.setDate(date);
                header.setID(id);

                headers.add(header);
            }
        } catch (IOException e) {
            throw new NntpException(e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NntpException(e.getMessage(), e);
        }
        return headers.elements();
    }

    /**
     * Retrieves the headers for all the articles in the current newsgroup.
     * 
     * @return Headers of the newsgroup articles
     * @throws NntpException
     */
    public Enumeration getArticleHeaders() throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            NntpNewsgroup ng = getCurrentNewsgroup();

            return getArticleHeaders(ng.getFirst(), ng.getLast());
        }
    }

    /**
     * Sets the specified newsgroup as the current one and retrieves the
     * headers of all its articles.
     *
     * @param newsgroupName Name of the newsgroup.
     *
     * @see NntpArticle
     * @see NntpArticleHeader
     */
    public Enumeration getArticleHeaders(String newsgroupName) throws NntpException {
        synchronized (this) {
            try {
                setNewsgroup(newsgroupName);
                return getArticleHeaders();
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Returns a header corresponding to a message ID in the current newsgroup.
     *
     * @param id Nntp article id in a news group
     * @return Header of the article with a specific id
     *
     * @see #getArticle(int id)
     * @see #getArticle(String messageId)
     * @see #getArticleHeaders(Date date)
     * @see NntpArticle
     * @see NntpArticleHeader
     */
    public NntpArticleHeader getArticleHeader(int id) throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                // issue STAT command to set the internal article pointer
                String response = issueCommand(commands[CMD_STAT] + " "
                        + Integer.toString(id));

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));
                // issue HEAD command and retrieve the article headers
                // plus Article Number in message field right before 1st WHITESPACE
                response = issueCommand(commands[CMD_HEAD]);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                NntpArticleHeader header = new NntpArticleHeader(
                        readArticleBody());
                // set article id
                header.setID(code(message(response)));

                fireNntpArticleHeaderRetrieved(header);

                return header;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Reads article body until a full stop occurs. 
     * 
     * @throws IOException 
     */
    private byte[] readArticleBody() throws IOException {

        final byte[] CRLF_DOTCRLF = new byte[] { CR, LF, DOT, CR, LF };

        int idx = 0; // marks already matched bytes from CRLF_DOTCRLF
        int b; // input stream input

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // chars go back to bytes in the charset the reader decoded them with
        OutputStreamWriter out = new OutputStreamWriter(baos);

        while (true) {
            // Read input stream
            b = reader.read();

            if (b == -1)
                break;

            // a line starting with ".." was dot-stuffed: drop the added dot
            if (idx == 3 && b == DOT) {
                idx = 0;
                continue;
            }

            out.write(b);

            // Catch EOF sequence .CRLF
            if (CRLF_DOTCRLF[idx] == b) {
                idx++;
            } else if (CRLF_DOTCRLF[idx = 0] == b) {
                idx++;
            }
            if (CRLF_DOTCRLF.length == idx)
                break;
        }

        out.flush();
        byte[] retval = baos.toByteArray();
        byte[] tmp = new byte[retval.length - 3];

        // remove .CRLF at the end
        System.arraycopy(retval, 0, tmp, 0, retval.length - 3);
        baos.close();
        return tmp;
    }

    
    /**
     * Retrieves all <code>NntpArticleHeader</code> objects representing
     * articles
     * posted in the current newsgroup since the specified date. The actual
     * articles are not retrieved, just their headers.
     *
     * @param date Date used to retrieve the desired headers.
     * @return Header of the article since the specified date was set.
     *
     * @see NntpArticle
     * @see NntpArticleHeader
     */
    public Enumeration getArticleHeaders(Date date) throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                // get a list of all that were posted
                String response = issueCommand(commands[CMD_NEWNEWS] + " "
                        + currentGroupName + " " + formatDate(date));

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                // retrieve sequence of line feed or carriage return CRLF
                // delimited ids
                String[] ids = readLineList();
                Vector articleHeaderVector = new Vector();

                for (int i = 0; i < ids.length; i++) {
                    // set internal article pointer
                    response = issueCommand(commands[CMD_STAT] + " " + ids[i]);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                        throw new NntpException(message(response));

                    // retrieve article header
                    response = issueCommand(commands[CMD_HEAD]);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                        throw new NntpException(message(response));

                    NntpArticleHeader header = new NntpArticleHeader(
                            readArticleBody());
                    // set article id
                    header.setID(code(message(response)));

                    fireNntpArticleHeaderRetrieved(header);
                    articleHeaderVector.addElement(header);
                }
                return articleHeaderVector.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves an Enumeration of all <code>NntpArticleHeader</code> objects
     * representing articles posted in the specified <code>newsgroups</code>
     * since the specified date.
     *
     * @param newsgroups -
     *            newsgroup to pull headers from
     * @param date -
     *            date used to retrieve the desired headers
     * @throws NntpException
     *
     * @see NntpArticle
     * @see NntpArticleHeader
     */
    public Enumeration getArticleHeaders(String[] newsgroups, Date date)
            throws NntpException {
        synchronized (this) {
            try {
                StringBuffer buf = new StringBuffer();

                for (int i = 0; i < newsgroups.length; i++) {
                    buf.append(newsgroups[i]);
                    if (i < (newsgroups.length - 1))
                        buf.append("");
                }

                String response = issueCommand(commands[CMD_NEWNEWS] + " "
                        + buf.toString() + " " + formatDate(date));

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                // retrieve sequence of linefeed or carriagereturn delimited ids
                String[] ids = readLineList();
                Vector articleHeaderVector = new Vector();

                for (int i = 0; i < ids.length; i++) {
                    response = issueCommand(commands[CMD_HEAD] + " "
                            + ids[i]);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                        throw new NntpException(message(response));

                    NntpArticleHeader header = new NntpArticleHeader(
                            readArticleBody());
                    // set article id
                    header.setID(code(message(response)));

                    fireNntpArticleHeaderRetrieved(header);
                    articleHeaderVector.addElement(header);
                }
                // everything is ok, return the eniumeration of NntpArticle
                return articleHeaderVector.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Returns a <code>NntpArticle</code> message in the current newsgroup.
     *
     * @param id Nntp article id in a news group
     * @return Article with the specified id
     *
     * @see #getArticle(String messageId)
     * @see #getArticleHeader(int id)
     * @see #getArticleHeaders(Date date)
     * @see NntpArticle
     */
    public NntpArticle getArticle(int id) throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                // sets internal article pointer
                String response = issueCommand(commands[CMD_ARTICLE]
                        + " "  + Integer.toString(id));

                // get the article
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));
                
                // convert response to NntpArticle object
                NntpArticle article = new NntpArticle(readArticleBody()); 

                fireNntpArticleRetrieved(article);
                return article;
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Returns an <code>NntpArticle</code> message in the current newsgroup
     * using a message ID.
     *
     * @param messageId Article ID in a newsgroup
     * @return Returns the article with the specified message ID
     *
     * @see #getArticle(int id)
     * @see #getArticleHeader(int id)
     * @see #getArticleHeaders(Date date)
     * @see NntpArticle
     */
    public NntpArticle getArticle(String messageId) throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                // set internal article pointer
                String response = issueCommand(commands[CMD_ARTICLE]
                        + " "  + messageId);

                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));
                
                // convert response to NntpArticle object
                NntpArticle article = new NntpArticle(readArticleBody());
                fireNntpArticleRetrieved(article);
                return article;                
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Gets the Next Article in the current newsgroup. The first call after
     * the newsgroup was set retrieves the current article; each following
     * call advances the server side article pointer first and returns
     * <code>null</code> if the server refuses to advance.
     *
     * @return Next article in a newsgroup.
     * @see #getPreviousArticle()
     * @see NntpArticle
     */
    public NntpArticle getNextArticle() throws NntpException {
        NntpArticle article = null;

        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);
       
        synchronized (this) {
            try {
                String command = commands[CMD_ARTICLE];            
                
                if (nextPending) {
                    String response = issueCommand(commands[CMD_NEXT]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                }
                nextPending = true;
               
                // fetches the article at the internal article pointer
                String response = issueCommand(command);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));
                
                // convert response to NntpArticle object
                article = new NntpArticle(readArticleBody());
                
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Gets the Previous Article in the current newsgroup. The first call
     * after the newsgroup was set retrieves the current article; each
     * following call moves the server side article pointer back first and
     * returns <code>null</code> if the server refuses to move it.
     *
     * @return Previous article in a newsgroup.
     * @see #getNextArticle()
     * @see NntpArticle
     */
    public NntpArticle getPreviousArticle() throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                String command = commands[CMD_ARTICLE];
                
                if (nextPending) {
                    String response = issueCommand(commands[CMD_LAST]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                }
                nextPending = true;
               
                String response = issueCommand(command);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));
                NntpArticle article = new NntpArticle(readArticleBody());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Retrieves the previous article header in the current newsgroup.
     * <p>
     * The first call after the newsgroup was set retrieves the header of the
     * current article. Each following call moves the server side article
     * pointer back and returns a <CODE>NntpArticleHeader</CODE> object for
     * the article it points to, or <CODE>null</CODE> if the server refuses to
     * move it.
     *
     * @return Header of the <B>previous</B> article in a news group.
     * @see NntpArticleHeader
     * @see #getNextHeader()
     */
    public NntpArticleHeader getPreviousHeader() throws NntpException {
        if (currentNewsgroup == null)
            throw new NntpException(strings[0]);

        synchronized (this) {
            try {
                if (nextPending) {
                    String response = issueCommand(commands[CMD_LAST]);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        return null;
                    }
                }
                
                nextPending = true;                
                String response = issueCommand(commands[CMD_HEAD]);              
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                NntpArticleHeader header = new NntpArticleHeader(readArticleBody());
                // set the article id
                header.setID(code(message(response)));                 
                fireNntpArticleHeaderRetrieved(header);
                
                return header;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Authenticates the user using the current username and password.
     *
     */
    protected void authenticate() throws NntpException {
        authenticate(this.username, this.password);
    }

    /**
     * Authenticates the user using the specified username and password.
     */
    protected void authenticate(String user, String password)
            throws NntpException {
        synchronized (this) {
            setUsername(user);
            setPassword(password);

            try {
                String response = issueCommand(commands[CMD_AUTHUSER]
                        + " " + user);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                // a continuation reply asks for the password
                if (code(response) > 300) {
                    response = issueCommand(commands[CMD_AUTHPASS]
                            + " " + password);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                        throw new NntpException(message(response));
                }
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Posts a new article to the current newsgroup.
     *
     * @param article Article to be posted.
     */
    public void postArticle(NntpArticle article) throws NntpException {
        synchronized (this) {
            try {
                String response = issueCommand(commands[CMD_POST]);
                int code = code(response);

                if (code >= RESPONSE_COMMAND_NOT_RECOGNIZED)
                    throw new NntpException(message(response));

                if (code == RESPONSE_CONTINUE_AUTH
                        || code == RESPONSE_AUTH_FAILED_OLD
                        || code == RESPONSE_AUTH_FAILED
                        || code == RESPONSE_AUTH_FAILED_OLD2) {
                    authenticate();
                    response = issueCommand(commands[CMD_POST]);

                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                        throw new NntpException(message(response));
                } else if (code >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                writer.write(article.getMessage());
                writer.write(strings[6].getBytes());
                writer.flush();

                response = reader.readLine();
                debug(response);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED)
                    throw new NntpException(message(response));

                fireNntpArticlePosted(article);
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[1], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }

    /**
     * Sets the username used to authenticate with the NNTP server.
     *
     * @param username Username to use when authenticating with the news
     *            server.
     */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }

    /**
     * Retrieves the username used to authenticate with the news server.
     *
     * @return Current username used while authenticating with the news server.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the password used to authenticate with the NNTP server.
     *
     * @param password Password to use when authenticating with the news server
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyAuthentication(String proxyUsername,
            String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public void setProxyHost(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * An instance of a class that implements <code>NntpListener</code> must
     * register via this method in order to receive the various Nntp events.
     * <code>NntpListener</code> predefines <code>connected(NntpConnectedEvent
     * e)</code>, <code>disconnected(NntpDisconnectedEvent e)</code>,
     * and several others that are
     * invoked in response to the circumstances defined by each method. The
     * <code>NntpListener</code> interface should be implemented in order to
     * define what action should be taken in response to each event. If a
     * particular action is not required, define an empty method within the
     * <code>NntpListener</code> interface implementation.
     *
     * @param listener The Listener who wants to receive Nntp events.
     *
     * @see #removeNntpListener(NntpListener l)
     */
    public synchronized void addNntpListener(NntpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * The <code>NntpListener</code> must register via this method to prevent 
     * further events from being sent from this class.
     *
     * @param listener The listener who wants to remove Nntp event reception.
     *
     * @see #addNntpListener(NntpListener)
     */
    public synchronized void removeNntpListener(NntpListener listener) {
        if (!listeners.contains(listener))
            return;

        listeners.removeElement(listener);
    }

    /**
     * Notifies all listeners that the NNTP host has been connected to.
     */
    protected void fireNntpConnected() {
        Vector entries = new Vector();
        NntpConnectedEvent evt = new NntpConnectedEvent(this, getHostname());

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).connected(evt);
        }
    }

    /**
     * Notifies all listeners that the NNTP host has been disconnected.
     */
    protected void fireNntpDisconnected() {
        Vector entries = new Vector();
        NntpDisconnectedEvent evt = new NntpDisconnectedEvent(this,
                getHostname());

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).disconnected(evt);
        }
    }

    /**
     * Notifies all listeners that an article was posted. This method is called 
     * after a <code>NntpArticle</code> is posted.
     *
     * @param article The article that was posted.
     *
     * @see NntpArticle
     */
    protected void fireNntpArticlePosted(NntpArticle article) {
        Vector entries = new Vector();
        NntpArticlePostedEvent evt = new NntpArticlePostedEvent(this, article);

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).articlePosted(evt);
        }
    }

    /**
     * Notifies all listeners that an article was retrieved from the NNTP host.
     *
     * @param article Article that was retrieved.
     * @see NntpArticle
     */
    protected void fireNntpArticleRetrieved(NntpArticle article) {
        Vector entries = new Vector();
        NntpArticleEvent evt = new NntpArticleEvent(this, article);

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).articleRetrieved(evt);            
        }
    }

    /**
     * Notifies all listeners that an article header was retrieved.
     *
     * @param header Header that was retrieved.
     */
    protected void fireNntpArticleHeaderRetrieved(NntpArticleHeader header) {
        Vector entries = new Vector();
        NntpArticleHeaderEvent evt = new NntpArticleHeaderEvent(this, header);

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).articleHeaderRetrieved(evt);
        }
    }

    /**
     * Notifies all listeners that progress has occured during some operation.
     *
     * @param progress Number of elements that have been processed.
     */
    protected void fireNntpProgress(int progress) {
        Vector entries = new Vector();
        NntpProgressEvent evt = new NntpProgressEvent(this, progress);

        synchronized (this) {
            entries = (Vector) listeners.clone();
        }
        for (int i = 0; i < entries.size(); i++) {
            ((NntpListener) entries.elementAt(i)).progress(evt);
        }
    }

    /**
     * Returns the code contained in the server response string.
     *
     * @param response server response string
     * @return Response code corresponding to a server response string
     * @throws NntpException
     */
    protected int code(String response) throws NntpException {
        int code = RESPONSE_PROGRAM_FAULT;
        try {
            code = Integer.parseInt(response.substring(0, response.indexOf(" ")));
        } catch (Exception e) {
            throw new NntpException(new StringBuffer().append(
                    strings[4]).append(response).toString());
        }
        return code;
    }

    /**
     * Retrieves the message portion of the server response string following the
     * response code.
     *
     * @param response Server response string
     * @return Message portion of the server response string
     */
    protected String message(String response) {
        return response.substring(response.indexOf(" ") + 1);
    }

    /**
     * Converts a data object to a date string used to send a date to the server.
     *
     * @param date Date to format
     * @return String expressing the value of the formatted date
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[5]);
        return format.format(date);
    }

    /**
     * Reads lines from the input stream until an empty line is read.
     *
     * @return String array of the lines read
     * @throws IOException
     *             if an I/O error occurs
     */
    private String[] readLineList() throws IOException {
        Vector vector = new Vector();
        String str = reader.readLine();

        while (!str.equals("")) {
            vector.addElement(str);
            str = reader.readLine();
            fireNntpProgress(vector.size());
        }

        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * Set the connection timeout in millisecond.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Get the connection timeout in millisecond.
     * return int
     */
    public int getTimeout() {
        return timeout;
    }
    /**
     * Sends a command to the NNTP server.
     * <p>
     * It is possible to send any command to the connected NNTP server. However,
     * the result returned by the server will not be interpreted and there will
     * be no corresponding event fired. The first line of the server response
     * is returned as a string. It is up to the developer to interpret the result.
     * </p>
     * 
     * @param command Command to issue
     */
    public String issueCommand(String command) throws NntpException {
        String line = null;
        try {

            line = command + commandTerminator;
            debug(line);

            writer.write(line.getBytes());
            writer.flush();

            line = reader.readLine();
            debug(line);
            serverResponse.addElement(line);
            
            return line;                        
        } catch (Exception ioException) {
            throw new NntpException(ioException.getMessage(), ioException);
        }
    }

    /**
     * Enables or disables debug mode. If this mode is set to true, all
     * communication between the client and the nntp server will be echoed to
     * the Printstream that can be set by calling
     * <code>Nntp.setDebugStream()</code>. If no debug Printstream has been set,
     * <code>System.out</code> is used.
     * 
     * @param flag If true, turn on debug mode
     * @see #setDebugStream(PrintStream)
     */
    public void setDebug(boolean flag) {
        debugEnabled = flag;
    }

    /**
     * Tests whether the debugging mode is enabled.
     * 
     * @return True If debug mode is enabled
     * @see #setDebug(boolean flag)
     */
    public boolean getDebug() {
        return debugEnabled;
    }

    /**
     * Outputs the specified message to the set debugging Printstream. If
     * debugging is off, nothing will be printed to the debugging stream.
     * 
     * @param message The string to prints
     */
    protected void debug(String message) {
        if (!debugEnabled)
            return;
        debugStream.println(message);
    }

    /**
     * Retrieves the currently set debugging PrintStream.
     * 
     * @return The currently set debug print stream for this nntp object.
     * @see #debug(String message)
     * @see #setDebugStream(PrintStream debugStream)
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Sets the <code>PrintStream</code> that is written to when messages are
     * passed to the <code>debug()</code> method. Debugging is enabled when a call 
     * is made to <code>Nntp.setDebug(true)</code>.
     * 
     * @param debugStream The new debug print stream for this nntp object.
     * @see #debug(String message)
     * @see #getDebugStream()
     */
    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }
    
    private static char[] toScrambledChars(String s) {
        char[] a = s.toCharArray();
        if (a.length < 2)
            a[0] ^= 0x42;
        return a;
    }
    
    private static String unscramble(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] ^= "+\"dKB".charAt(i % 5);
        }
        return String.valueOf(a).intern();
    }
}
