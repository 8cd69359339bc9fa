package oul.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import oul.compiler.changehandler.Compiler;
import oul.compiler.changehandler.ParseException;
import oul.core.HandlerController;
import oul.entity.ChangeHandler;
import oul.entity.CompileMessageList;

/**
 * Builds ChangeHandler objects from a text definition document.
 */
public class TextReader{

    /**
     * Adds the handlers of the document to the HandlerController, where the handler selectors read
     * them, and compiles them. Throws on a syntax error, and when a part of a handler does not
     * compile; the message then holds the location and the reason.
     */
    public static List<ChangeHandler> loadChangeHandlers(String documentPath) throws IOException, ParseException{
        String definitions = new String(Files.readAllBytes(Paths.get(documentPath)), StandardCharsets.UTF_8);
        List<ChangeHandler> changeHandlers = new Compiler().compileString(definitions);
        HandlerController controller = HandlerController.getInstance();
        for(ChangeHandler changeHandler : changeHandlers){
            controller.addChangeHandler(changeHandler);
        }
        CompileMessageList compileMessages = controller.compileHandlers();
        if(!compileMessages.isCompiled())
            throw new ParseException(compileMessages.toString());
        return changeHandlers;
    }
}
