/*
 * Command-line client that gets a GetDataEjb reference through a JNDI lookup in its constructor
 * and runs one query chosen by the first argument: a factor between two codes, a city name, an
 * airway id, or the classes for a main class. main builds the client, copies out its bean
 * reference, then branches on the command. Each branch prints either the result to standard output
 * or the exception message to standard error, then returns. An optional date argument overwrites
 * the shared static date before the factor and airway queries use it.
 */
import javax.ejb.EJB;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import jp.quadevex.gnp.dsearch.ejb.interfaces.GetDataEjb;

class GetDataClientEjb {
    static final String DEFAULT_DATE = "20060401";
    /**
     * Shared by the factor and airway branches; it stays at DEFAULT_DATE unless the command line
     * supplies a date.
     */
    static String getDate = DEFAULT_DATE;
    @EJB
     GetDataEjb getData = null;

    /**
     * Each lookup step prints the stack trace and rethrows the NamingException, so a caller gets
     * either a client holding the looked-up reference or an exception.
     */
    GetDataClientEjb() throws Exception {
        Context context = null;
        Object ref_imp = null;

        try {
            context = new InitialContext();
        } catch (NamingException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            ref_imp = context.lookup("ejb/GetDataEjb");
        } catch (NamingException e) {
            e.printStackTrace();
            throw e;
        }
        // create getData instance
        getData = (GetDataEjb) ref_imp;
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err
                .println("usage : java GetDataClientEjb command(factor|city|airway|classes) arg [date]");
            return;
        }
        String command = args[0];
        String arg = args[1];
        GetDataClientEjb client = null;
        try {
            // On failure only the message is printed and client stays null, so the check below
            // ends the run.
            client = new GetDataClientEjb();
        } catch (Exception e) {
            System.err.println("error in creating GetDataClientEjb() : "
                               + e.getMessage());
        }
        if (client == null) {
            return;
        }
        GetDataEjb getData = null;
        try {
            getData = client.getData;
        } catch (Exception e) {
            System.err
                .println("error in get getData from GetDataClientEjb instance : " + e.getMessage());
            return;
        }

        // Argument positions differ per command: factor reads from and to at positions 1 and 2 and
        // the date at 3, so "factor A B D" queries A to B on date D, while airway takes its date
        // at position 2. A command that matches no branch falls through and prints nothing.
        if (command.equals("factor")) {
            if (args.length < 3) {
                System.err
                    .println("usage : java GetDataClientEjb factor from to [date]");
                return;
            }
            String from = args[1];
            String to = args[2];
            if (args.length > 3) {
                getDate = args[3];
            }
            double retval = 0.0;
            try {
                retval = getData.getProrateFactor(from, to, getDate);
            } catch (Exception e) {
                System.err.println("error in getProrateFactor for " + from
                                   + "-" + to + " : " + e.getMessage());
                return;
            }
            System.out.println("getProrateFactor for " + from + "-" + to
                               + " : " + retval);
        } else if (command.equals("city")) {
            if (args.length < 2) {
                System.err.println("usage : java GetDataClientEjb city arg");
                return;
            }
            String retval = null;
            try {
                retval = getData.getCityName(arg);
            } catch (Exception e) {
                System.err.println("error in getCityName for " + arg + " : "
                                   + e.getMessage());
                return;
            }
            System.out.println("getCityName for " + arg + " : " + retval);
        } else if (command.equals("airway")) {
            if (args.length < 2) {
                System.err
                    .println("usage : java GetDataClientEjb airway arg [date]");
                return;
            }
            if (args.length > 2) {
                getDate = args[2];
            }
            String retval = null;
            try {
                retval = getData.getAirwayId(arg, getDate);
            } catch (Exception e) {
                System.err.println("error in getAirwayId for " + arg + " : "
                                   + e.getMessage());
                return;
            }
            System.out.println("getAirwayId for " + arg + " : " + retval);
        } else if (command.equals("classes")) {
            if (args.length < 2) {
                System.err.println("usage : java GetDataClientEjb classes arg");
                return;
            }
            String retval = null;
            try {
                retval = getData.getClassesForMainClass(arg);
            } catch (Exception e) {
                System.err.println("error in getClassesForMainClass for "
                                   + arg + " : " + e.getMessage());
                return;
            }
            System.out.println("getClassesForMainClass for " + arg + " : "
                               + retval);
        }

    }

}
